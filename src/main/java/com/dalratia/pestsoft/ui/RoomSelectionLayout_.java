package com.dalratia.pestsoft.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalratia.pestsoft.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoomSelectionLayout_ extends RoomSelectionLayout
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoomSelectionLayout_(Context context) {
        super(context);
        init_();
    }

    public RoomSelectionLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RoomSelectionLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static RoomSelectionLayout build(Context context) {
        RoomSelectionLayout_ instance = new RoomSelectionLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.room_selection_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static RoomSelectionLayout build(Context context, AttributeSet attrs) {
        RoomSelectionLayout_ instance = new RoomSelectionLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RoomSelectionLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        RoomSelectionLayout_ instance = new RoomSelectionLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mBuildingsSpinner = (Spinner) hasViews.internalFindViewById(R.id.sp_buildings_);
        mSectionsSpinner = (Spinner) hasViews.internalFindViewById(R.id.sp_sections_);
        mRoomsSpinner = (Spinner) hasViews.internalFindViewById(R.id.sp_rooms_);
        mBuildingCountTextView = (TextView) hasViews.internalFindViewById(R.id.tv_building_count_);
        mSectionCountTextView = (TextView) hasViews.internalFindViewById(R.id.tv_section_count_);
        mRoomCountTextView = (TextView) hasViews.internalFindViewById(R.id.tv_room_count_);
        if (mBuildingsSpinner != null) {
            mBuildingsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RoomSelectionLayout_.this.onBuildingChanged(true, parent.getAdapter().getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RoomSelectionLayout_.this.onBuildingChanged(false, null);
                }
            });
        }
        if (mSectionsSpinner != null) {
            mSectionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RoomSelectionLayout_.this.onSectionChanged(true, parent.getAdapter().getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RoomSelectionLayout_.this.onSectionChanged(false, null);
                }
            });
        }
        if (mRoomsSpinner != null) {
            mRoomsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RoomSelectionLayout_.this.onRoomChanged(true, parent.getAdapter().getItem(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RoomSelectionLayout_.this.onRoomChanged(false, null);
                }
            });
        }
        init();
    }

}
