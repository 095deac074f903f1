/*
 * Hosts the drawing screen: it injects launch extras, binds every toolbar, colour and canvas view,
 * wires each button to a handler in DrawActivity, and builds intents that start the screen.
 * Creation runs in a fixed order: init_ registers this object with its own view-change notifier
 * and reads the intent extras before super.onCreate. Each setContentView call then fires
 * onViewChanged, which fills the view fields, attaches the click listeners and finally calls
 * init(). IntentBuilder_ writes extras under the same key constants that injectExtras_ reads back,
 * so the two sides must keep using those constants.
 */
package com.dalratia.pestsoft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.utils.CanvasView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.apmem.tools.layouts.FlowLayout;

public final class DrawActivity_
    extends DrawActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys shared by IntentBuilder_ when writing and injectExtras_ when reading;
     * renaming one side alone would silently drop that value.
     */
    public final static String M_ANNOTATION_EXTRA = "mAnnotation";
    public final static String M_FILE_EXTRA = "mFile";
    public final static String M_MOBILE_JOB_ID_EXTRA = "mMobileJobId";
    public final static String M_ACTION_ID_EXTRA = "mActionId";
    /**
     * Per-instance notifier; each of the three setContentView overrides fires it, and only
     * listeners registered during onCreate's swap window are in it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so registerOnViewChangedListener in
        // init_ adds the listener to it rather than to whatever notifier was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back before the layout is set; the notification still reaches
        // this activity because setContentView fires onViewChangedNotifier_ directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, so every view field is bound and init() has
        // run by the time onCreate returns.
        setContentView(R.layout.activity_draw);
    }

    /**
     * The cast to T is unchecked; a layout view whose class differs from the target field's type
     * fails with ClassCastException at the assignment in onViewChanged.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs before super.onCreate, so the superclass's creation code already sees the injected
     * extras.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant calls the superclass first so the new views exist before
     * listeners look them up by id.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; the Context, platform Fragment and support Fragment
     * overloads decide how startForResult later launches it.
     */
    public static DrawActivity_.IntentBuilder_ intent(Context context) {
        return new DrawActivity_.IntentBuilder_(context);
    }

    public static DrawActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DrawActivity_.IntentBuilder_(fragment);
    }

    public static DrawActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new DrawActivity_.IntentBuilder_(fragment);
    }

    /**
     * Looks up each view by id on the supplied HasViews. A null result means the id is not in the
     * current layout, and that button then gets no listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mCanvasRelativeLayout = hasViews.internalFindViewById(R.id.rl_canvas);
        mCanvas = hasViews.internalFindViewById(R.id.canvas);
        mUndoButton = hasViews.internalFindViewById(R.id.ib_undo);
        mRedoButton = hasViews.internalFindViewById(R.id.ib_redo);
        mPenButton = hasViews.internalFindViewById(R.id.ib_pen);
        mStrokePlusButton = hasViews.internalFindViewById(R.id.ib_stroke_plus);
        mStrokeMinusButton = hasViews.internalFindViewById(R.id.ib_stroke_minus);
        mColorButton = hasViews.internalFindViewById(R.id.ib_color);
        mStrokeWidthTextView = hasViews.internalFindViewById(R.id.tv_stroke_width);
        mRectButton = hasViews.internalFindViewById(R.id.ib_rect);
        mDotButton = hasViews.internalFindViewById(R.id.ib_dot);
        mEraseButton = hasViews.internalFindViewById(R.id.ib_eraser);
        mClearButton = hasViews.internalFindViewById(R.id.ib_clear);
        mTextButton = hasViews.internalFindViewById(R.id.ib_text);
        mSaveButton = hasViews.internalFindViewById(R.id.ib_save);
        mColorRedButton = hasViews.internalFindViewById(R.id.ib_colors_red);
        mColorYellowButton = hasViews.internalFindViewById(R.id.ib_colors_yellow);
        mColorGreenButton = hasViews.internalFindViewById(R.id.ib_colors_green);
        mColorOrangeButton = hasViews.internalFindViewById(R.id.ib_colors_orange);
        mColorBrownButton = hasViews.internalFindViewById(R.id.ib_colors_brown);
        mColorBlueButton = hasViews.internalFindViewById(R.id.ib_colors_blue);
        mColorBlackButton = hasViews.internalFindViewById(R.id.ib_colors_black);
        mCanvasMenuLinearLayout = hasViews.internalFindViewById(R.id.canvasmenu);
        mColorMenuLinearLayout = hasViews.internalFindViewById(R.id.colormenu);
        // The rotate and colour-back views are looked up only to attach listeners and are not kept
        // in fields.
        View view_rotate = hasViews.internalFindViewById(R.id.ib_rotate);
        View view_color_back = hasViews.internalFindViewById(R.id.ib_colors_back);
        // Each listener forwards straight to the matching DrawActivity handler, so changing
        // behaviour means editing that handler, not this wiring.
        if (mUndoButton!= null) {
            mUndoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onUndoClick();
                }

            });
        }
        if (mRedoButton!= null) {
            mRedoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onRedoClick();
                }

            });
        }
        if (mPenButton!= null) {
            mPenButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onPenClick();
                }

            });
        }
        if (mStrokePlusButton!= null) {
            mStrokePlusButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onStrokePlusClick();
                }

            });
        }
        if (mStrokeMinusButton!= null) {
            mStrokeMinusButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onStrokeMinusClick();
                }

            });
        }
        if (mColorButton!= null) {
            mColorButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorClick();
                }

            });
        }
        if (mRectButton!= null) {
            mRectButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onRectClick();
                }

            });
        }
        if (mDotButton!= null) {
            mDotButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onDotClick();
                }

            });
        }
        if (mEraseButton!= null) {
            mEraseButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onEraserClick();
                }

            });
        }
        if (mClearButton!= null) {
            mClearButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onClearClick();
                }

            });
        }
        if (mTextButton!= null) {
            mTextButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onTextClick();
                }

            });
        }
        if (mSaveButton!= null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onSaveClick();
                }

            });
        }
        if (view_rotate!= null) {
            view_rotate.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onRotate();
                }

            });
        }
        if (view_color_back!= null) {
            view_color_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorBackClick();
                }

            });
        }
        if (mColorBlackButton!= null) {
            mColorBlackButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorBlackClick();
                }

            });
        }
        if (mColorBlueButton!= null) {
            mColorBlueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorBlueClick();
                }

            });
        }
        if (mColorBrownButton!= null) {
            mColorBrownButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorBrownClick();
                }

            });
        }
        if (mColorGreenButton!= null) {
            mColorGreenButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorGreenClick();
                }

            });
        }
        if (mColorOrangeButton!= null) {
            mColorOrangeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorOrangeClick();
                }

            });
        }
        if (mColorRedButton!= null) {
            mColorRedButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorRedClick();
                }

            });
        }
        if (mColorYellowButton!= null) {
            mColorYellowButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DrawActivity_.this.onColorYellowClick();
                }

            });
        }
        // Called only after every field is bound and every listener attached, so init() can use
        // any view this layout defines.
        init();
    }

    /**
     * getExtras() returns null for an intent without extras, hence the guard. A field is
     * overwritten only when its key is present, so a missing key keeps the field's earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(M_ANNOTATION_EXTRA)) {
                mAnnotation = extras_.getString(M_ANNOTATION_EXTRA);
            }
            if (extras_.containsKey(M_FILE_EXTRA)) {
                mFile = extras_.getString(M_FILE_EXTRA);
            }
            if (extras_.containsKey(M_MOBILE_JOB_ID_EXTRA)) {
                mMobileJobId = extras_.getString(M_MOBILE_JOB_ID_EXTRA);
            }
            if (extras_.containsKey(M_ACTION_ID_EXTRA)) {
                mActionId = extras_.getString(M_ACTION_ID_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras whenever the intent is replaced, so the four string fields follow the
     * newest intent. Keys it lacks keep their old values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Instead of running the DrawActivity implementation directly, hands it to UiThreadExecutor as
     * a task with zero delay.
     */
    @Override
    void onTextClick() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                com.dalratia.pestsoft.ui.DrawActivity_.super.onTextClick();
            }
        }, 0L);
    }

    /**
     * Same dispatch as onTextClick: the superclass save handler is posted as a UI-thread task with
     * zero delay.
     */
    @Override
    void onSaveClick() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                com.dalratia.pestsoft.ui.DrawActivity_.super.onSaveClick();
            }
        }, 0L);
    }

    /**
     * Fluent intent builder; at most one of the two fragment fields is set, depending on which
     * constructor ran.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DrawActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DrawActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DrawActivity_.class);
            fragment_ = fragment;
        }

        /**
         * Launch target is chosen in priority order: support fragment, then platform fragment,
         * then an Activity context. A plain Context can return no result, so the screen starts
         * with a bare startActivity and requestCode is not used. For example, startForResult(5) on
         * a builder made from a support fragment calls that fragment's startActivityForResult with
         * 5 and passes no options.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DrawActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Each setter stores a String under its key constant and returns the builder, so calls can
         * be chained before starting.
         */
        public DrawActivity_.IntentBuilder_ mAnnotation(String mAnnotation) {
            return super.extra(M_ANNOTATION_EXTRA, mAnnotation);
        }

        public DrawActivity_.IntentBuilder_ mFile(String mFile) {
            return super.extra(M_FILE_EXTRA, mFile);
        }

        public DrawActivity_.IntentBuilder_ mMobileJobId(String mMobileJobId) {
            return super.extra(M_MOBILE_JOB_ID_EXTRA, mMobileJobId);
        }

        public DrawActivity_.IntentBuilder_ mActionId(String mActionId) {
            return super.extra(M_ACTION_ID_EXTRA, mActionId);
        }

    }

}
