package com.alamkanak.weekview;

import java.util.Calendar;

/**
 * Stand-in for the WeekViewEvent of the WeekView fork used by DispositionActivity: an entry of
 * the calendar with an id, job number, kind, location, additional info, start and end time and
 * a colour.
 */
public class WeekViewEvent {

    private long mId;
    private String mJobNumber;
    private String mKind;
    private String mLocation;
    private String mAdditionalInfo;
    private Calendar mStartTime;
    private Calendar mEndTime;
    private int mColor;

    public WeekViewEvent(long id, String jobNumber, String kind, String location, String additionalInfo,
                         Calendar startTime, Calendar endTime) {
        mId = id;
        mJobNumber = jobNumber;
        mKind = kind;
        mLocation = location;
        mAdditionalInfo = additionalInfo;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public long getId() {
        return mId;
    }

    public String getJobNumber() {
        return mJobNumber;
    }

    public String getKind() {
        return mKind;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public Calendar getStartTime() {
        return mStartTime;
    }

    public Calendar getEndTime() {
        return mEndTime;
    }

    /** 0 (not set) draws the view's default event colour. */
    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }
}
