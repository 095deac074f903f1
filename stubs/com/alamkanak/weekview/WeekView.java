/*
 * Unlike the library's WeekView, this stub reads no XML attributes, has no pinch zoom and does not
 * fling or animate its scrolling. A horizontal swipe follows the finger and jumps to whole days as
 * soon as the finger is lifted.
 */
package com.alamkanak.weekview;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the WeekView fork used by DispositionActivity: a day/week calendar grid. It shows
 * a number of days side by side (a header with the dates, a column with the hours) and draws the
 * events the MonthLoader gives for the shown months. A horizontal swipe moves by whole days, a
 * vertical one scrolls the hours. A tap on an event and a long press on an event or on empty
 * grid go to their listeners; a drag (plain text: an id) dropped onto the grid reports the time
 * under the drop point and the id to the DropListener.
 */
public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface DropListener {
        void onDrop(View view, Calendar droppedTime, int draggedEventId);
    }

    private static final int DEFAULT_EVENT_COLOR = 0xFF9FC6E7;

    private final Paint mLinePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHeaderPaint = new Paint();
    private final Paint mTodayPaint = new Paint();
    private final Paint mEventPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEventTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mHourHeight;
    private final float mHeaderHeight;
    private final float mTimeColumnWidth;
    private final float mPadding;
    private final GestureDetector mGestures;

    private Locale mLocale = Locale.getDefault();
    private int mNumberOfVisibleDays = 3;
    private Calendar mFirstVisibleDay = startOfDay(Calendar.getInstance());
    private float mScrollY;
    private double mPendingHour = -1;
    private float mDragX;
    private boolean mSwipingDays;

    private MonthLoader mMonthLoader;
    private final Map<Integer, List<WeekViewEvent>> mMonths = new HashMap<>();
    private final List<RectF> mEventRects = new ArrayList<>();
    private final List<WeekViewEvent> mDrawnEvents = new ArrayList<>();

    private EventClickListener mEventClickListener;
    private EventLongPressListener mEventLongPressListener;
    private EmptyViewLongPressListener mEmptyViewLongPressListener;
    private DropListener mDropListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs are only passed to View. Hour height, header height, time column width, padding
     * and text sizes are fixed in dp here, whereas the library takes them from the layout's
     * attributes.
     */
    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHourHeight = dp(50);
        mHeaderHeight = dp(36);
        mTimeColumnWidth = dp(44);
        mPadding = dp(4);
        mLinePaint.setColor(Color.LTGRAY);
        mHeaderPaint.setColor(0xFFF3F3F3);
        mTodayPaint.setColor(0x220099CC);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(dp(12));
        mEventTextPaint.setColor(Color.BLACK);
        mEventTextPaint.setTextSize(dp(11));
        // Only scroll, tap and long press are handled. There is no onFling and no scale detector,
        // so a fast swipe stops where the finger stops and the hour height never changes.
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mSwipingDays || Math.abs(distanceX) > Math.abs(distanceY)) {
                    mSwipingDays = true;
                    mDragX -= distanceX;
                } else {
                    scrollHoursBy(distanceY);
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = eventAt(e.getX(), e.getY());
                if (index >= 0 && mEventClickListener != null) {
                    mEventClickListener.onEventClick(mDrawnEvents.get(index), mEventRects.get(index));
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = eventAt(e.getX(), e.getY());
                if (index >= 0) {
                    if (mEventLongPressListener != null) {
                        mEventLongPressListener.onEventLongPress(mDrawnEvents.get(index), mEventRects.get(index));
                    }
                } else if (mEmptyViewLongPressListener != null) {
                    Calendar time = timeAt(e.getX(), e.getY());
                    if (time != null) {
                        mEmptyViewLongPressListener.onEmptyViewLongPress(time);
                    }
                }
            }
        });
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static Calendar startOfDay(Calendar day) {
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /* ---------------- settings and navigation ---------------- */

    public void setLocale(Locale locale) {
        mLocale = locale != null ? locale : Locale.getDefault();
        invalidate();
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        mNumberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        invalidate();
    }

    public int getNumberOfVisibleDays() {
        return mNumberOfVisibleDays;
    }

    public Calendar getFirstVisibleDay() {
        return (Calendar) mFirstVisibleDay.clone();
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        mMonthLoader = new MonthLoader(listener);
        notifyDatasetChanged();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        mEventClickListener = listener;
    }

    public void setEventLongPressListener(EventLongPressListener listener) {
        mEventLongPressListener = listener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener listener) {
        mEmptyViewLongPressListener = listener;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    /** Shows the day as the first visible day. */
    public void goToDate(Calendar date) {
        mFirstVisibleDay = startOfDay(date);
        mDragX = 0;
        invalidate();
    }

    public void goToToday() {
        goToDate(Calendar.getInstance());
    }

    /** Shows the week of today from its first day (by the locale). */
    public void goToCurrentWeek() {
        Calendar day = Calendar.getInstance(mLocale);
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        goToDate(day);
    }

    /** Scrolls the grid so that this hour (0 to 24) is at its top. */
    public void goToHour(double hour) {
        mPendingHour = Math.max(0, Math.min(24, hour));
        mScrollY = (float) (mPendingHour * mHourHeight);
        clampScroll();
        invalidate();
    }

    /** Drops the loaded events; the MonthLoader is asked again for the shown months. */
    public void notifyDatasetChanged() {
        mMonths.clear();
        invalidate();
    }

    /* ---------------- geometry ---------------- */

    private float dayWidth() {
        return Math.max(1, (getWidth() - mTimeColumnWidth) / mNumberOfVisibleDays);
    }

    private void scrollHoursBy(float dy) {
        mScrollY += dy;
        mPendingHour = -1;
        clampScroll();
    }

    private void clampScroll() {
        float max = Math.max(0, 24 * mHourHeight - (getHeight() - mHeaderHeight));
        if (getHeight() > 0) {
            mScrollY = Math.max(0, Math.min(max, mScrollY));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingHour >= 0) {
            mScrollY = (float) (mPendingHour * mHourHeight);
        }
        clampScroll();
    }

    /** The time under a point of the grid (to the minute), or null outside the grid. */
    private Calendar timeAt(float x, float y) {
        if (x < mTimeColumnWidth || y < mHeaderHeight || x > getWidth()) {
            return null;
        }
        int dayIndex = (int) Math.floor((x - mTimeColumnWidth - mDragX) / dayWidth());
        int minutes = (int) ((y - mHeaderHeight + mScrollY) / mHourHeight * 60);
        if (minutes < 0 || minutes >= 24 * 60) {
            return null;
        }
        Calendar time = (Calendar) mFirstVisibleDay.clone();
        time.add(Calendar.DAY_OF_YEAR, dayIndex);
        time.set(Calendar.HOUR_OF_DAY, minutes / 60);
        time.set(Calendar.MINUTE, minutes % 60);
        return time;
    }

    private int eventAt(float x, float y) {
        for (int i = mEventRects.size() - 1; i >= 0; i--) {
            if (mEventRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /* ---------------- events ---------------- */

    private List<WeekViewEvent> eventsOfMonth(Calendar day) {
        int key = day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH);
        List<WeekViewEvent> events = mMonths.get(key);
        if (events == null) {
            events = mMonthLoader != null ? mMonthLoader.onLoad(day) : new ArrayList<WeekViewEvent>();
            mMonths.put(key, events);
        }
        return events;
    }

    /** The events touching the day, each once, in start order. */
    private List<WeekViewEvent> eventsOfDay(Calendar dayStart) {
        Calendar dayEnd = (Calendar) dayStart.clone();
        dayEnd.add(Calendar.DAY_OF_YEAR, 1);
        Calendar previousMonth = (Calendar) dayStart.clone();
        previousMonth.add(Calendar.MONTH, -1);
        List<WeekViewEvent> result = new ArrayList<>();
        for (Calendar month : new Calendar[]{previousMonth, dayStart}) {
            for (WeekViewEvent event : eventsOfMonth(month)) {
                if (event.getStartTime() != null && event.getEndTime() != null
                        && event.getStartTime().before(dayEnd) && event.getEndTime().after(dayStart)
                        && !result.contains(event)) {
                    result.add(event);
                }
            }
        }
        java.util.Collections.sort(result, new java.util.Comparator<WeekViewEvent>() {
            @Override
            public int compare(WeekViewEvent a, WeekViewEvent b) {
                return a.getStartTime().compareTo(b.getStartTime());
            }
        });
        return result;
    }

    /* ---------------- drawing ---------------- */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mEventRects.clear();
        mDrawnEvents.clear();
        float dayWidth = dayWidth();
        int shift = (int) Math.floor(mDragX / dayWidth);
        float offset = mDragX - shift * dayWidth;
        Calendar today = startOfDay(Calendar.getInstance());

        // Hour lines and labels.
        canvas.save();
        canvas.clipRect(0, mHeaderHeight, getWidth(), getHeight());
        for (int hour = 0; hour <= 24; hour++) {
            float y = mHeaderHeight - mScrollY + hour * mHourHeight;
            canvas.drawLine(mTimeColumnWidth, y, getWidth(), y, mLinePaint);
            if (hour < 24) {
                canvas.drawText(String.format(Locale.ROOT, "%02d:00", hour), mPadding, y + mTextPaint.getTextSize(), mTextPaint);
            }
        }
        canvas.restore();

        SimpleDateFormat headerFormat = new SimpleDateFormat("EE dd.MM.", mLocale);
        canvas.drawRect(0, 0, getWidth(), mHeaderHeight, mHeaderPaint);
        for (int i = -1; i <= mNumberOfVisibleDays; i++) {
            Calendar day = (Calendar) mFirstVisibleDay.clone();
            day.add(Calendar.DAY_OF_YEAR, i - shift);
            float left = mTimeColumnWidth + i * dayWidth + offset;
            if (left + dayWidth < mTimeColumnWidth || left > getWidth()) {
                continue;
            }
            canvas.save();
            canvas.clipRect(mTimeColumnWidth, 0, getWidth(), getHeight());
            if (day.equals(today)) {
                canvas.drawRect(left, mHeaderHeight, left + dayWidth, getHeight(), mTodayPaint);
            }
            canvas.drawLine(left, 0, left, getHeight(), mLinePaint);
            canvas.drawText(headerFormat.format(day.getTime()), left + mPadding, mHeaderHeight - mPadding * 2, mTextPaint);
            canvas.clipRect(0, mHeaderHeight, getWidth(), getHeight());
            drawEvents(canvas, day, left, dayWidth);
            canvas.restore();
        }
    }

    private void drawEvents(Canvas canvas, Calendar dayStart, float left, float dayWidth) {
        List<WeekViewEvent> events = eventsOfDay(dayStart);
        // Overlapping events share the day's width: each goes into the first free column.
        List<Calendar> columnEnds = new ArrayList<>();
        int[] columns = new int[events.size()];
        for (int i = 0; i < events.size(); i++) {
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column).after(events.get(i).getStartTime())) {
                column++;
            }
            if (column == columnEnds.size()) {
                columnEnds.add(events.get(i).getEndTime());
            } else {
                columnEnds.set(column, events.get(i).getEndTime());
            }
            columns[i] = column;
        }
        float columnWidth = dayWidth / Math.max(1, columnEnds.size());
        long dayMillis = dayStart.getTimeInMillis();
        for (int i = 0; i < events.size(); i++) {
            WeekViewEvent event = events.get(i);
            float startMinutes = Math.max(0, (event.getStartTime().getTimeInMillis() - dayMillis) / 60000f);
            float endMinutes = Math.min(24 * 60, (event.getEndTime().getTimeInMillis() - dayMillis) / 60000f);
            RectF rect = new RectF(left + columns[i] * columnWidth + 1,
                    mHeaderHeight - mScrollY + startMinutes / 60 * mHourHeight + 1,
                    left + (columns[i] + 1) * columnWidth - 1,
                    mHeaderHeight - mScrollY + endMinutes / 60 * mHourHeight - 1);
            mEventPaint.setColor(event.getColor() != 0 ? event.getColor() : DEFAULT_EVENT_COLOR);
            canvas.drawRect(rect, mEventPaint);
            String text = event.getJobNumber() != null ? event.getJobNumber() : "";
            if (event.getKind() != null && !event.getKind().isEmpty()) {
                text += " " + event.getKind().replace('\n', ' ');
            }
            CharSequence shown = TextUtils.ellipsize(text, new android.text.TextPaint(mEventTextPaint),
                    Math.max(0, rect.width() - mPadding * 2), TextUtils.TruncateAt.END);
            canvas.drawText(shown.toString(), rect.left + mPadding, rect.top + mEventTextPaint.getTextSize() + mPadding, mEventTextPaint);
            mEventRects.add(rect);
            mDrawnEvents.add(event);
        }
    }

    /* ---------------- touch and drop ---------------- */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mSwipingDays) {
            // Settle on whole days.
            int days = Math.round(mDragX / dayWidth());
            mFirstVisibleDay.add(Calendar.DAY_OF_YEAR, -days);
            mDragX = 0;
            mSwipingDays = false;
            invalidate();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                ClipDescription description = event.getClipDescription();
                return description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
            case DragEvent.ACTION_DROP:
                ClipData data = event.getClipData();
                Calendar time = timeAt(event.getX(), event.getY());
                if (data == null || data.getItemCount() == 0 || time == null || mDropListener == null) {
                    return false;
                }
                int id;
                try {
                    id = Integer.parseInt(String.valueOf(data.getItemAt(0).getText()).trim());
                } catch (NumberFormatException e) {
                    return false;
                }
                View dragged = event.getLocalState() instanceof View ? (View) event.getLocalState() : this;
                mDropListener.onDrop(dragged, time, id);
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
