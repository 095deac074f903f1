/*
 * Hosts a drawing editor for a single image file. After the views are bound, it loads the file
 * named by an extra into the canvas and routes toolbar clicks to tool, stroke-width and color
 * changes on that canvas. The canvas dirty flag and the edited title decide whether leaving asks
 * for confirmation first. Saving rotates the canvas bitmap by the view's rotation, writes it back
 * to the same path and returns the title with RESULT_OK, while back and home return
 * RESULT_CANCELED. The photo menu action hands off to the parent class's camera flow.
 */
package com.dalratia.pestsoft.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.application.Application;
import com.dalratia.pestsoft.utils.BitmapUtils;
import com.dalratia.pestsoft.utils.CanvasView;
import com.dalratia.pestsoft.utils.PrefUtils;
import com.dalratia.pestsoft.utils.UiUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apmem.tools.layouts.FlowLayout;

@EActivity(R.layout.activity_draw)
public class DrawActivity extends ResultReceiverActivity {

    @ViewById(R.id.canvas)
    CanvasView mCanvas;

    @ViewById(R.id.ib_undo)
    ImageButton mUndoButton;

    @ViewById(R.id.ib_redo)
    ImageButton mRedoButton;

    @ViewById(R.id.ib_pen)
    ImageButton mPenButton;

    @ViewById(R.id.ib_rect)
    ImageButton mRectButton;

    @ViewById(R.id.ib_save)
    ImageButton mSaveButton;

    @ViewById(R.id.ib_eraser)
    ImageButton mEraseButton;

    @ViewById(R.id.ib_text)
    ImageButton mTextButton;

    @ViewById(R.id.ib_dot)
    ImageButton mDotButton;

    @ViewById(R.id.ib_clear)
    ImageButton mClearButton;

    @ViewById(R.id.tv_stroke_width)
    TextView mStrokeWidthTextView;

    @ViewById(R.id.ib_stroke_plus)
    ImageButton mStrokePlusButton;

    @ViewById(R.id.ib_stroke_minus)
    ImageButton mStrokeMinusButton;

    @ViewById(R.id.ib_color)
    ImageButton mColorButton;

    @ViewById(R.id.ib_colors_red)
    ImageButton mColorRedButton;

    @ViewById(R.id.ib_colors_yellow)
    ImageButton mColorYellowButton;

    @ViewById(R.id.ib_colors_green)
    ImageButton mColorGreenButton;

    @ViewById(R.id.ib_colors_orange)
    ImageButton mColorOrangeButton;

    @ViewById(R.id.ib_colors_brown)
    ImageButton mColorBrownButton;

    @ViewById(R.id.ib_colors_blue)
    ImageButton mColorBlueButton;

    @ViewById(R.id.ib_colors_black)
    ImageButton mColorBlackButton;

    /**
     * The tool menu and the color menu share one spot; showCanvasMenu and showColorMenu each hide
     * one and show the other, so exactly one is visible after either call.
     */
    @ViewById(R.id.canvasmenu)
    FlowLayout mCanvasMenuLinearLayout;

    @ViewById(R.id.colormenu)
    FlowLayout mColorMenuLinearLayout;

    @ViewById(R.id.rl_canvas)
    RelativeLayout mCanvasRelativeLayout;

    /**
     * Path used twice: read in init to seed the canvas and overwritten in onSaveClick with the
     * edited bitmap.
     */
    @Extra
    String mFile;

    @Extra
    String mActionId;

    @Extra
    String mMobileJobId;

    /**
     * Title text shown in the title dialog and returned on save; it must arrive non-null because
     * onTextClick calls isEmpty on it.
     */
    @Extra
    String mAnnotation;

    /**
     * Non-null means an existing image was loaded, which switches the toolbar title, the canvas
     * background and how onClearClick behaves.
     */
    Bitmap mDrawing;

    /**
     * Plus and minus change the width by this amount, and the label divides by it, so a width of 9
     * shows as 3.
     */
    private int mStrokeWidthStep = 3;

    /**
     * Set whenever the title dialog is confirmed, even with unchanged text, so leaving will then
     * ask for confirmation.
     */
    private boolean mTitleChanged = false;

    /**
     * Obtained in onCreate and used only when the photo action starts.
     */
    Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @AfterViews
    void init() {

        // Defaults to the drawing title and is replaced by the editing title when a file loads.
        String titleString = getResources().getString(R.string.Zeichnen);

        // Only highlights the pen button; the canvas mode and drawer are not set here.
        setButtonSelected(mPenButton);
        updateStrokeWidthLabel(mCanvas.getPaintStrokeWidth());

        mDrawing = BitmapUtils.loadImage(mFile);

        // For a loaded image the surrounding layout turns white and loses its margins so the
        // picture fills the area.
        if (mDrawing != null) {
            mCanvas.drawBitmap(mDrawing);
            titleString = getResources().getString(R.string.Bearbeiten);

            mCanvasRelativeLayout.setBackground(new ColorDrawable(0xffffffff));
            setMargins(mCanvasRelativeLayout, 0, 0, 0, 0);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.tb_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(titleString);
        }

        initButtons();

        // Applied last so the paint and the color button start black; colorChange also makes the
        // tool menu the visible one.
        onColorBlackClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions_gallery_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_add_picture:
                // With unsaved strokes or a changed title the user must confirm; the negative
                // button only dismisses and the editor stays open with its changes.
                if (mCanvas.getDirty() || mTitleChanged) {
                    new MaterialDialog.Builder(this)
                            .title(R.string.Info)
                            .content(R.string.WarnungAenderungen)
                            .positiveText(R.string.Ja)
                            .negativeText(R.string.Nein)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    startPictureIntent();
                                }
                            })
                            .show();
                } else {
                    startPictureIntent();
                }  return true;
            case android.R.id.home:
                finishWithOptionalWarning();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void startPictureIntent() {
        // The callback stores the new photo under this job and action through the parent class.
        startTakePictureIntent(new OnTakePictureResult() {
            @Override
            void onPicture(String takenPictureFilePath) {
                saveTakenPicture(mMobileJobId, mActionId, takenPictureFilePath);
            }
        });

        // Analytics event whose category is the configured host and whose label carries the
        // current user id.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(PrefUtils.getFTPHost())
                .setAction("Action Foto Click")
                .setLabel("UserId: " + PrefUtils.getCurrentUserId())
                .build());
    }

    @Override
    public void onBackPressed() {
        finishWithOptionalWarning();
    }

    void finishWithOptionalWarning() {
        // Same unsaved-changes check as the photo action; confirming discards the changes.
        if (mCanvas.getDirty() || mTitleChanged) {
            new MaterialDialog.Builder(this)
                    .title(R.string.Info)
                    .content(R.string.WarnungAenderungen)
                    .positiveText(R.string.Ja)
                    .negativeText(R.string.Nein)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // An empty intent with RESULT_CANCELED tells the caller nothing was
                            // saved.
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }
                    })
                    .show();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    @Click(R.id.ib_undo)
    void onUndoClick() {
        // Undo's boolean result is not used here; onClearClick relies on it.
        mCanvas.undo();
    }

    @Click(R.id.ib_redo)
    void onRedoClick() {
        mCanvas.redo();
    }

    @Click(R.id.ib_pen)
    void onPenClick() {
        setButtonSelected(mPenButton);
        mCanvas.setMode(CanvasView.Mode.DRAW);
        mCanvas.setDrawer(CanvasView.Drawer.PEN);
    }

    @Click(R.id.ib_stroke_plus)
    void onStrokePlusClick() {
        // No bounds are applied here; the label reads the width back from the canvas, so it shows
        // whatever the canvas accepted.
        float currentWidth = mCanvas.getPaintStrokeWidth();
        mCanvas.setPaintStrokeWidth(currentWidth + mStrokeWidthStep);
        updateStrokeWidthLabel(mCanvas.getPaintStrokeWidth());
    }

    @Click(R.id.ib_stroke_minus)
    void onStrokeMinusClick() {
        float currentWidth = mCanvas.getPaintStrokeWidth();
        mCanvas.setPaintStrokeWidth(currentWidth - mStrokeWidthStep);
        updateStrokeWidthLabel(mCanvas.getPaintStrokeWidth());
    }

    @Click(R.id.ib_color)
    void onColorClick() {
        showColorMenu();
    }

    @Click(R.id.ib_rect)
    void onRectClick() {
        setButtonSelected(mRectButton);
        mCanvas.setMode(CanvasView.Mode.DRAW);
        mCanvas.setDrawer(CanvasView.Drawer.RECTANGLE);
    }

    @Click(R.id.ib_dot)
    void onDotClick() {
        setButtonSelected(mDotButton);
        mCanvas.setMode(CanvasView.Mode.DRAW);
        mCanvas.setDrawer(CanvasView.Drawer.DOT);
    }

    @Click(R.id.ib_eraser)
    void onEraserClick() {
        // The drawer is set to PEN before the mode becomes ERASER, so erasing follows freehand
        // strokes.
        setButtonSelected(mEraseButton);
        mCanvas.setDrawer(CanvasView.Drawer.PEN);
        mCanvas.setMode(CanvasView.Mode.ERASER);
    }

    @Click(R.id.ib_clear)
    void onClearClick() {
        // The loop stops once undo returns false; clear is used only when no file was loaded.
        if (mDrawing != null) {
            // undo every step so the loaded image stays
            boolean redo = true;
            while (redo) {
                redo = mCanvas.undo();
            }
        } else {
            mCanvas.clear();
        }
    }

    void setMargins(View view, int left, int top, int right, int bottom) {
        // Margins are changed only when the layout params support them; otherwise the call does
        // nothing. requestLayout makes the new margins take effect.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Click(R.id.ib_text)
    @UiThread
    void onTextClick() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.title_dialog, null);
        final TextInputLayout annotationEditText = (TextInputLayout) promptView.findViewById(R.id.til_title);
        // The edit field gets its input filter from UiUtils, attached to this layout.
        annotationEditText.getEditText().setFilters(new InputFilter[] {UiUtils.getInputFilter(this, annotationEditText)});

        // An existing title is prefilled with the cursor placed after its last character.
        if (!mAnnotation.isEmpty()) {
            annotationEditText.getEditText().setText(mAnnotation);
            annotationEditText.getEditText().setSelection(mAnnotation.length());
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert);
        alertDialogBuilder.setTitle(getResources().getString(R.string.Titel)).setView(promptView);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.Speichern), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newtext = annotationEditText.getEditText().getText().toString();
                int textlength = newtext.length();
                // Text longer than the resource limit is cut; if the limit were 40 and 45
                // characters were typed, the first 40 would be kept.
                int maxLength = getResources().getInteger(R.integer.max_length_title);
                if (textlength > maxLength) {
                    newtext = newtext.substring(0, maxLength);
                }

                // The title lives only in this field until onSaveClick puts it into the result.
                mAnnotation = newtext;
                mTitleChanged = true;
            }
        })
        .show();

    }

    @Click(R.id.ib_save)
    @UiThread
    void onSaveClick() {

        // Final because both button callbacks dismiss this same dialog.
        final AlertDialog d = new AlertDialog.Builder(this, R.style.DefaultTheme_DialogAlert)
                .create();
        d.setTitle(getResources().getString(R.string.Speichern) + "?");
        d.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.Speichern),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Matrix matrix = new Matrix();
                        // View rotation is in degrees and grows by 90 per press, so 450 rotates
                        // the same as 90.
                        matrix.postRotate(mCanvas.getRotation());
                        // A rotated copy of the whole canvas bitmap is made with filtering; for 90
                        // or 270 degrees its width and height swap.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(mCanvas.getBitmap(), 0, 0, mCanvas.getBitmap().getWidth(), mCanvas.getBitmap().getHeight(), matrix, true);

                        // Overwrites the file that init loaded.
                        BitmapUtils.saveImage(mFile, rotatedBitmap);

                        d.dismiss();

                        Intent intent = new Intent();
                        // The caller reads the title under the key "annotation".
                        intent.putExtra("annotation", mAnnotation);

                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        d.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Abbrechen), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                d.dismiss();
            }
        });

        d.show();
    }

    @Click(R.id.ib_rotate)
    void onRotate() {
        // Only the view turns; the bitmap pixels are rotated when saving.
        mCanvas.setRotation(mCanvas.getRotation() + 90);
    }

    @Click(R.id.ib_colors_back)
    void onColorBackClick() {
        showCanvasMenu();
    }

    @Click(R.id.ib_colors_black)
    void onColorBlackClick() {
        colorChange(R.color.colorDrawBlack);
    }

    @Click(R.id.ib_colors_blue)
    void onColorBlueClick() {
        colorChange(R.color.colorDrawBlue);
    }

    @Click(R.id.ib_colors_brown)
    void onColorBrownClick() {
        colorChange(R.color.colorDrawBrown);
    }

    @Click(R.id.ib_colors_green)
    void onColorGreenClick() {
        colorChange(R.color.colorDrawGreen);
    }

    @Click(R.id.ib_colors_orange)
    void onColorOrangeClick() {
        colorChange(R.color.colorDrawOrange);
    }

    @Click(R.id.ib_colors_red)
    void onColorRedClick() {
        colorChange(R.color.colorDrawRed);
    }

    @Click(R.id.ib_colors_yellow)
    void onColorYellowClick() {
        colorChange(R.color.colorDrawYellow);
    }

    void showCanvasMenu() {
        mColorMenuLinearLayout.setVisibility(View.GONE);
        mCanvasMenuLinearLayout.setVisibility(View.VISIBLE);
    }

    void showColorMenu() {
        mCanvasMenuLinearLayout.setVisibility(View.GONE);
        mColorMenuLinearLayout.setVisibility(View.VISIBLE);
    }

    void colorChange(int colorId) {
        // Picking a color also closes the color menu.
        showCanvasMenu();
        int color = ContextCompat.getColor(DrawActivity.this, colorId);
        mCanvas.setPaintStrokeColor(color);
        // The color button's background must be a GradientDrawable; it is filled with the chosen
        // color and outlined 5 pixels wide in the theme's secondary color.
        GradientDrawable background = (GradientDrawable)mColorButton.getBackground();
        background.setColor(color);
        background.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));
    }

    /**
     * Keeps the four tool buttons mutually exclusive; the argument should be one of them, or it
     * stays highlighted alongside the others cleared.
     */
    void setButtonSelected(ImageButton button) {
        mPenButton.setSelected(false);
        mRectButton.setSelected(false);
        mDotButton.setSelected(false);
        mEraseButton.setSelected(false);
        button.setSelected(true);
    }

    void updateStrokeWidthLabel(float width) {
        // The pattern "#" prints a whole number with half-even rounding, so a width of 10 shows 3
        // (3.33) and 13.5 shows 4 (4.5).
        float width_digits = width / mStrokeWidthStep;
        DecimalFormat dec = new DecimalFormat("#");
        mStrokeWidthTextView.setText(dec.format(width_digits));
    }

    /**
     * Gives each color swatch its fill and the same 5-pixel theme outline that colorChange puts on
     * the color button.
     */
    void initButtons() {
        GradientDrawable gd;

        gd = (GradientDrawable)mColorRedButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawRed));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));

        gd = (GradientDrawable)mColorYellowButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawYellow));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));

        gd = (GradientDrawable)mColorGreenButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawGreen));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));

        gd = (GradientDrawable)mColorOrangeButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawOrange));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));

        gd = (GradientDrawable)mColorBrownButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawBrown));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));

        gd = (GradientDrawable)mColorBlueButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawBlue));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));

        gd = (GradientDrawable)mColorBlackButton.getBackground();
        gd.setColor(ContextCompat.getColor(DrawActivity.this, R.color.colorDrawBlack));
        gd.setStroke(5, ContextCompat.getColor(DrawActivity.this, PrefUtils.getThemeSecondaryColorId()));
    }
}
