/*
 * Subclass that binds PrepLastFragment's views and spinner listener through its own
 * OnViewChangedNotifier. onCreate registers this fragment as listener, and onCreateView inflates
 * the fragment layout. onViewCreated fires the notifier, so onViewChanged looks up the views,
 * hooks the spinner to onTrapKindSelect and calls init, all before onResume. onDestroyView clears
 * the view references, and they are looked up again for the next view.
 */
package com.dalratia.pestsoft.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrepLastFragment_ extends PrepLastFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // During init_ and super.onCreate, this fragment's own notifier replaces the current one,
        // so listener registrations made then attach here. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when there is no content view.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // PrepLastFragment does not override onCreateView, so Fragment's default null result leads
        // to inflating fragment_prep_last here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_prep_last, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be released while the fragment itself lives on,
        // for example on the back stack.
        contentView_ = null;
        mTrapKindSpinner = null;
        mTitleTextView = null;
        mListRecyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTrapKindSpinner = ((Spinner) hasViews.internalFindViewById(R.id.sp_prep_last_trapkind_type));
        mTitleTextView = ((TextView) hasViews.internalFindViewById(R.id.tv_preplast_title));
        mListRecyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_prep_last_list));
        if (mTrapKindSpinner != null) {
            // onItemSelected passes on the position, and onNothingSelected sends (false, -1),
            // which onTrapKindSelect ignores.
            mTrapKindSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    PrepLastFragment_.this.onTrapKindSelect(false, -1);
                }

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    PrepLastFragment_.this.onTrapKindSelect(true, i);
                }
            });
        }
        // init runs only after the fields above are set, because it uses mListRecyclerView.
        init();
    }

    /**
     * Alternative to newInstance: build() creates the binding subclass and hands it the builder's
     * arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PrepLastFragment> {

        @Override
        public PrepLastFragment build() {
            PrepLastFragment_ fragment_ = new PrepLastFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
