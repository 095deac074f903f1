package com.alamkanak.weekview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the MonthLoader of the WeekView fork: asks its MonthChangeListener for the
 * events of one month (month 1 to 12).
 */
public class MonthLoader {

    public interface MonthChangeListener {
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    private MonthChangeListener mListener;

    public MonthLoader(MonthChangeListener listener) {
        mListener = listener;
    }

    public MonthChangeListener getOnMonthChangeListener() {
        return mListener;
    }

    /** The events of the month of this calendar day. */
    public List<WeekViewEvent> onLoad(Calendar day) {
        List<WeekViewEvent> events = new ArrayList<>();
        if (mListener != null) {
            List<? extends WeekViewEvent> loaded = mListener.onMonthChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
            if (loaded != null) {
                events.addAll(loaded);
            }
        }
        return events;
    }
}
