/*
 * Plain JUnit tests, run without Robolectric, for DateUtils and CryptoUtils. They check that dates
 * round-trip through parse and format, and that null or invalid input gives null. They also check
 * parsing against a list of import formats, period detection, and that encryption round-trips text
 * with umlauts.
 */
package com.dalratia.pestsoft.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The date and transfer-encryption rules that import, export and the office requests rest on. */
public class CoreRulesTest {

    /**
     * calendar.clear() zeroes every time field, so the result is local midnight, as parsed dates
     * are. The month is 1-based here and converted to Calendar's 0-based month.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth);
        return calendar.getTime();
    }

    @Test
    public void datesParseAndFormatRoundTripAndRejectBadInput() {
        Date date = DateUtils.parse("2024-03-05 14:07:09", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2024-03-05 14:07:09", DateUtils.format("yyyy-MM-dd HH:mm:ss", date));
        assertEquals("05.03.2024", DateUtils.format(date));
        assertNull(DateUtils.format("yyyy", null));
        assertNull(DateUtils.parse(null, "yyyy-MM-dd"));
        // Month 13 and day 45 give null, so parse rejects fields that are out of range instead of
        // rolling them over.
        assertNull(DateUtils.parse("2024-13-45", "yyyy-MM-dd"));
        String[] importFormats = {"yyyyMMddHHmmss", "yyyyMMdd", "yyyyMM"};
        // "202403" matches only "yyyyMM" and gives 1 March. "2024030" has seven digits, matches
        // none of the formats and gives null.
        assertEquals(day(2024, 3, 1), DateUtils.parse("202403", importFormats));
        assertEquals(day(2024, 3, 5), DateUtils.parse("20240305", importFormats));
        assertNull(DateUtils.parse("2024030", importFormats));
        assertEquals("05.03.2024", DateUtils.localDate("2024-03-05 00:00:00"));
        // 1.5 hours is 1 hour plus 0.5 × 60 = 30 minutes, which gives "1:30".
        assertEquals("1:30", DateUtils.decimalHoursToTime(1.5f));
    }

    @Test
    public void periodsAreRecognisedAsQuarterMonthWeekOrDay() {
        // isQuarter gives the quarter number, 2 for 1 April to 30 June, and -1 when the range is a
        // single month. isMonth gives the 1-based month and -1 when the range does not start on
        // the 1st.
        assertEquals(2, DateUtils.isQuarter(day(2024, 4, 1), day(2024, 6, 30)));
        assertEquals(-1, DateUtils.isQuarter(day(2024, 4, 1), day(2024, 4, 30)));
        assertEquals(4, DateUtils.isMonth(day(2024, 4, 1), day(2024, 4, 30)));
        assertEquals(-1, DateUtils.isMonth(day(2024, 4, 2), day(2024, 4, 30)));
        // The week runs from the locale's first day of the week to six days later, so the test
        // holds under any default locale.
        Calendar week = Calendar.getInstance();
        week.setTime(day(2024, 4, 10));
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        Date first = week.getTime();
        week.add(Calendar.DAY_OF_MONTH, 6);
        assertTrue(DateUtils.isWeek(first, week.getTime()) != -1);
        assertEquals(-1, DateUtils.isWeek(first, day(2024, 4, 10)));
        // Adding 90 minutes to midnight stays on the same day; going back one month does not.
        assertTrue(DateUtils.isSameDay(DateUtils.addMinutes(day(2024, 4, 10), 90), day(2024, 4, 10)));
        assertFalse(DateUtils.isSameDay(DateUtils.addMonths(day(2024, 4, 10), -1), day(2024, 4, 10)));
    }

    @Test
    public void transferEncryptionRoundTripsUmlautsAndRejectsForeignText() {
        String config = "localhost:2121,ftpuser,Geheimnis äöü,http://localhost/,transfer,ws,user,key";
        String encrypted = CryptoUtils.encrypt(config);
        assertNotEquals(config, encrypted);
        assertEquals(config, CryptoUtils.decrypt(encrypted));
        // Text that is not encrypted decrypts to null rather than throwing, and null encrypts to
        // null.
        assertNull(CryptoUtils.decrypt("not encrypted"));
        assertNull(CryptoUtils.encrypt(null));
    }
}
