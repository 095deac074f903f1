package com.dalratia.pestsoft.utils;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Patterns are SimpleDateFormat patterns; the shown forms are German (dd.MM.yyyy).
 */
public class DateUtils {

    /** The device's time zone id, sent with every time stamp. */
    public static final String TIMEZONE = TimeZone.getDefault().getID();

    private static final String DATE = "dd.MM.yyyy";
    private static final String TIME = "HH:mm";

    /** Null for a null date. */
    public static String format(String pattern, Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(Date date) {
        return format(DATE, date);
    }

    public static String formatDateTime(Date date) {
        return format(DATE + " " + TIME, date);
    }

    public static String formatTime(Date date) {
        return format(TIME, date);
    }

    public static String now(String pattern) {
        return format(pattern, new Date());
    }

    public static String now(String pattern, String timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date());
    }

    /** Null for null, empty or unparsable text. */
    public static Date parse(String text, String pattern) {
        if (text == null || text.isEmpty() || pattern == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The first pattern that parses the whole text wins; null when none does. */
    public static Date parse(String text, String[] patterns) {
        for (String pattern : patterns) {
            if (text != null && text.length() == pattern.length()) {
                Date date = parse(text, pattern);
                if (date != null) {
                    return date;
                }
            }
        }
        return null;
    }

    public static Date addMonths(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addMinutes(Date date, int minutes) {
        return add(date, Calendar.MINUTE, minutes);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /** The day of date with the time of day of time; null without a date. */
    public static Calendar getDateTimeCalendar(Date date, Date time) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (time != null) {
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(time);
            calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    public static Date getDateTimeDate(Date date, Date time) {
        Calendar calendar = getDateTimeCalendar(date, time);
        return calendar == null ? null : calendar.getTime();
    }

    /** The quarter (1-4) when start is its first day and end its last, else -1. */
    public static int isQuarter(Date start, Date end) {
        Calendar from = day(start), till = day(end);
        int month = from.get(Calendar.MONTH);
        if (month % 3 != 0 || from.get(Calendar.DAY_OF_MONTH) != 1) {
            return -1;
        }
        Calendar last = (Calendar) from.clone();
        last.add(Calendar.MONTH, 3);
        last.add(Calendar.DAY_OF_MONTH, -1);
        return last.equals(till) ? month / 3 + 1 : -1;
    }

    /** The month (1-12) when start is its first day and end its last, else -1. */
    public static int isMonth(Date start, Date end) {
        Calendar from = day(start), till = day(end);
        if (from.get(Calendar.DAY_OF_MONTH) != 1) {
            return -1;
        }
        Calendar last = (Calendar) from.clone();
        last.add(Calendar.MONTH, 1);
        last.add(Calendar.DAY_OF_MONTH, -1);
        return last.equals(till) ? from.get(Calendar.MONTH) + 1 : -1;
    }

    /** The week of the year when start is the first day of a week and end its last, else -1. */
    public static int isWeek(Date start, Date end) {
        Calendar from = day(start), till = day(end);
        if (from.get(Calendar.DAY_OF_WEEK) != from.getFirstDayOfWeek()) {
            return -1;
        }
        Calendar last = (Calendar) from.clone();
        last.add(Calendar.DAY_OF_MONTH, 6);
        return last.equals(till) ? from.get(Calendar.WEEK_OF_YEAR) : -1;
    }

    /**
     * The year the calendar's week of the year belongs to: week 1 starting in December belongs to
     * the next year, week 52 or 53 reaching into January to the previous one.
     */
    public static int weekYear(Calendar calendar) {
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (week == 1 && month == Calendar.DECEMBER) {
            return calendar.get(Calendar.YEAR) + 1;
        }
        if (week >= 52 && month == Calendar.JANUARY) {
            return calendar.get(Calendar.YEAR) - 1;
        }
        return calendar.get(Calendar.YEAR);
    }

    public static boolean isSameDay(Date first, Date second) {
        return day(first).equals(day(second));
    }

    private static Calendar day(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** A stored date ("yyyy-MM-dd", optionally with a time) in the shown form; "" for none. */
    public static String localDate(String text) {
        if (text == null || text.length() < 10) {
            return "";
        }
        Date date = parse(text.substring(0, 10), "yyyy-MM-dd");
        return date == null ? text : format(date);
    }

    /** 1.5 gives "1:30". */
    public static String decimalHoursToTime(float hours) {
        int totalMinutes = Math.round(hours * 60);
        return String.format(Locale.getDefault(), "%d:%02d", totalMinutes / 60, Math.abs(totalMinutes % 60));
    }

    public static CharSequence[] getMonthLabels() {
        CharSequence[] labels = new CharSequence[12];
        System.arraycopy(DateFormatSymbols.getInstance().getMonths(), 0, labels, 0, 12);
        return labels;
    }

    /** Short names, Sunday first, as Calendar counts the days. */
    public static CharSequence[] getWeekDayLabels() {
        String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
        CharSequence[] labels = new CharSequence[7];
        System.arraycopy(days, 1, labels, 0, 7);
        return labels;
    }
}
