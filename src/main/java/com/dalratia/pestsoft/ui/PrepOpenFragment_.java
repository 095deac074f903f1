/*
 * Binds the prep-open layout's views and listeners onto PrepOpenFragment at runtime and forwards
 * their events to the superclass handlers. During onCreate this fragment's own notifier is
 * installed just long enough for init_ to register the fragment as a listener. onCreateView
 * supplies the root view, and onViewCreated then fires the notifier, which calls onViewChanged.
 * onViewChanged looks up every view field by id, attaches click and spinner listeners and finally
 * calls init(). onDestroyView clears those references, setQuantity is redirected to the UI thread,
 * and the nested builder creates instances carrying arguments.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;
import com.dalratia.pestsoft.db.ActionResponsible;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrepOpenFragment_
    extends PrepOpenFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; null before creation and after onDestroyView, in which case
     * internalFindViewById returns null for every id.
     */
    private View contentView_;
    /**
     * Owned by this instance: onCreate makes it current so init_ registers the fragment with it,
     * and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PrepOpenFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only registrations made
        // inside init_ land on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Lookup used by onViewChanged; the unchecked cast means a view of the wrong type fails later
     * with ClassCastException at the caller's cast.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when it returns
        // null, and it is not attached to the container because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_prep_open, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so every bound reference is dropped here;
        // onViewChanged fills them again when a new view is created.
        contentView_ = null;
        mNoEntiesTextView = null;
        mList = null;
        mOpenLinearLayout = null;
        mFinishedLinearLayout = null;
        mInProgressLinearLayout = null;
        mOpenImageView = null;
        mInProgressImageView = null;
        mFinishedImageView = null;
        mTitleTextView = null;
        mTitleLinearLayout = null;
        mButtonsLinearLayout = null;
        mBottomLine = null;
        mRepsonsibleSpinner = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass setup so onViewChanged binds fields against the finished view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PrepOpenFragment_.FragmentBuilder_ builder() {
        return new PrepOpenFragment_.FragmentBuilder_();
    }

    /**
     * Any lookup can return null if the id is missing from the layout, so listeners are attached
     * only to non-null views; init() is called last so it sees every bound field.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mNoEntiesTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_no_entries));
        mList = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_prep_open_list));
        mOpenLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_prep_open_open));
        mFinishedLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_prep_open_finished));
        mInProgressLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_prep_open_progress));
        mOpenImageView = ((ImageView) hasViews.internalFindViewById(R.id.iv_prep_open_open));
        mInProgressImageView = ((ImageView) hasViews.internalFindViewById(R.id.iv_prep_open_progress));
        mFinishedImageView = ((ImageView) hasViews.internalFindViewById(R.id.iv_prep_open_finished));
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_prep_open_title));
        mTitleLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_title));
        mButtonsLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_prep_open_buttons));
        mBottomLine = hasViews.internalFindViewById(R.id.v_prep_open_bottomline);
        mRepsonsibleSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_resp));
        if (mOpenLinearLayout!= null) {
            mOpenLinearLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrepOpenFragment_.this.onOpenClick();
                }

            }
            );
        }
        if (mInProgressLinearLayout!= null) {
            mInProgressLinearLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrepOpenFragment_.this.onProgresslick();
                }

            }
            );
        }
        if (mFinishedLinearLayout!= null) {
            mFinishedLinearLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PrepOpenFragment_.this.onFinishedClick();
                }

            }
            );
        }
        if (mRepsonsibleSpinner!= null) {
            mRepsonsibleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // An empty selection is reported as not selected with a null responsible.
                    PrepOpenFragment_.this.onResponsibleSpinnerChanged(false, null);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The row at position i is read from the spinner's own adapter and cast to
                    // ActionResponsible; an adapter holding another item type would throw here.
                    PrepOpenFragment_.this.onResponsibleSpinnerChanged(true, ((ActionResponsible) adapterView.getAdapter().getItem(i)));
                }

            }
            );
        }
        init();
    }


    @Override
    void setQuantity(final int quantity) {
        // Wraps the superclass call in a task with an empty id and zero delay so callers on any
        // thread end up updating the view on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PrepOpenFragment_.super.setQuantity(quantity);
            }

        }, 0);
    }

    /**
     * Arguments collected by the FragmentBuilder base are handed to each new fragment in build().
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PrepOpenFragment_.FragmentBuilder_, PrepOpenFragment>
    {


        @Override
        public PrepOpenFragment build() {
            PrepOpenFragment_ fragment_ = new PrepOpenFragment_();
            // Setting them as fragment arguments keeps them available when the system recreates
            // the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
