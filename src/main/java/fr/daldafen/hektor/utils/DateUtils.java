/*
 * Parses and prints Joda-Time dates with fixed patterns and builds relative "elapsed" labels. The
 * JSON parsers fall back to the current time on any error, while the plain string parsers return
 * null. Each call builds a new formatter, and day and month names follow the default locale.
 */
package fr.daldafen.hektor.utils;

import android.content.res.Resources;

import fr.daldafen.hektor.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class DateUtils {

    private final static String SHORT_DATETIME_FORMAT = "dd/MM/yy HH:mm";
    private final static String SHORT_DATE_FORMAT = "dd.MM.yy";
    private final static String VERBOSE_DATE_FORMAT = "EEEE dd MMMM yyyy";
    private final static String DATE_FORMAT = "yyyy-MM-dd";
    private final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private final static String DAY_NAME_DATE_FORMAT = "EEEE";
    private final static String LONG_DATE_FORMAT = "dd MMMM yyyy";
    /**
     * The quoted h is a literal, so 9:05 prints as "09h05".
     */
    private final static String CLASSIC_TIME_FORMAT = "HH'h'mm";
    private final static String SIMPLE_TIME_FORMAT = "HH:mm";

    /**
     * formatElapsedTime shows minutes below this many minutes.
     */
    private final static int MINUTES_IN_HOUR = 60;

    /**
     * Parse date of date json encoded string.
     */
    public static DateTime parseDateJsonString(String value) {
        // Text that is not valid JSON also yields the current time, not null.
        DateTime result;
        try {
            JSONObject dateJson = new JSONObject(value);
            result = DateUtils.parseDateJsonString(dateJson);
        } catch (Exception e) {
            result = new DateTime();
        }
        return result;
    }

    /**
     * Parse date of date json object.
     */
    public static DateTime parseDateJsonString(JSONObject object) {
        // Expects a "date" key in DATE_TIME_FORMAT and a "timezone" zone ID, and parses the date
        // in that zone. A missing key, an unknown zone or a bad date yields now.
        DateTime result;
        try {
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern(DATE_TIME_FORMAT);
            DateTimeZone timezone = DateTimeZone.forID(object.getString("timezone"));
            dateFormat = dateFormat.withZone(timezone);
            result = dateFormat.parseDateTime(object.getString("date"));
        } catch (Exception e) {
            result = new DateTime();
        }
        return result;
    }

    /**
     * @param value verbose format is: "EEEE dd MMMM yyyy"
     */
    public static DateTime parseVerboseDate(String value) {
        // Returns null when parsing fails, and the day and month names must match the default
        // locale.
        DateTime result  = null;
        try {
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern(VERBOSE_DATE_FORMAT);
            result = dateFormat.parseDateTime(value);
        } catch (Exception e) {}
        return result;
    }

    /**
     * @param value format is: "yyyy-MM-dd"
     */
    public static DateTime parseDate(String value) {
        // Returns null when the text does not match, and the result is in the default time zone.
        DateTime result  = null;
        try {
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern(DATE_FORMAT);
            result = dateFormat.parseDateTime(value);
        } catch (Exception e) {}
        return result;
    }

    /**
     * @param value format is: "yyyy-MM-dd HH:mm:ss"
     */
    public static DateTime parseDateTime(String value) {
        // Returns null when parsing fails, and the text is read in the default time zone.
        DateTime result  = null;
        try {
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern(DATE_TIME_FORMAT);
            result = dateFormat.parseDateTime(value);
        } catch (Exception e) {}
        return result;
    }

    /** Convert to full natural day name date time. Format is: "EEEE" */
    public static String formatDayNameDateTime(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DAY_NAME_DATE_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    /** Convert to full short date time. */
    public static String formatShortDateTime(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(SHORT_DATETIME_FORMAT);
        String dateString = formatter.print(date);
        return dateString;
    }

    /** Convert to full verbose date. */
    public static String formatVerboseDate(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(VERBOSE_DATE_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    /** Full date */
    public static String formatLongDate(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(LONG_DATE_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    /** Convert to full short date. */
    public static String formatShortDate(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(SHORT_DATE_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    public static String formatDate(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    public static String formatDateTime(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_TIME_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    /**
     * Uses CLASSIC_TIME_FORMAT, so 9:05 prints "09h05"; formatElapsedTime uses it for today and
     * yesterday.
     */
    public static String formatSimpleTime(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(CLASSIC_TIME_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    /**
     * Uses SIMPLE_TIME_FORMAT, so 9:05 prints "09:05".
     */
    public static String formatClassicTime(DateTime date) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(SIMPLE_TIME_FORMAT);
        String result = formatter.print(date);
        return result;
    }

    public static String formatElapsedTime(Resources resources, DateTime date) {
        // A null date yields the empty string.
        String result = StringUtils.EMPTY;

        if (date != null) {
            DateTime now = new DateTime();

            // getting minute interval between date and now
            Minutes minutesToNow = Minutes.minutesBetween(date, now);
            // Partial minutes are truncated, and a future date gives a negative count, which also
            // takes the minutes branch.
            int minutes = minutesToNow.getMinutes();

            // For example, 59 minutes uses the minutes string, while 60 falls through to the day
            // checks.
            if (MINUTES_IN_HOUR > minutes) {
                // return string resources format with 1 argument: the number of minutes
                result = resources.getString(R.string.date_minutes_format, minutes);
            } else {
                LocalDate todayLocalDate = now.toLocalDate();
                LocalDate tomorrowLocalDate = todayLocalDate.plusDays(1);

                // Day bounds are midnights in now's zone, so "today" follows the local calendar
                // day.
                DateTime todayDateTime = todayLocalDate.toDateTimeAtStartOfDay(now.getZone());
                DateTime tomorrowDateTime = tomorrowLocalDate.toDateTimeAtStartOfDay(now.getZone());

                // At 15:00, a date at 10:30 the same day is 270 minutes old and shows as today
                // with "10h30". A date exactly at midnight fails this strict check.
                if (date.isAfter(todayDateTime) && date.isBefore(tomorrowDateTime)) {
                    // today format: return format with time HH'h'mm
                    String time = formatSimpleTime(date);
                    result = resources.getString(R.string.date_today_format, time);
                } else {
                    LocalDate yesterdayLocalDate = todayLocalDate.minusDays(1);
                    DateTime yesterdayDateTime = yesterdayLocalDate.toDateTimeAtStartOfDay(now.getZone());

                    // The window runs from yesterday's midnight up to, but not including, today's
                    // midnight.
                    if (date.isAfter(yesterdayDateTime)
                            && date.isBefore(todayDateTime)) {
                        // yesterday format
                        // return format with time HH'h'mm
                        String time = formatSimpleTime(date);
                        result = resources.getString(R.string.date_yesterday_format, time);
                    } else {
                        // otherwise return format with date dd.MM.yy
                        result = formatShortDate(date);
                    }
                }
            }
        }

        return result;
    }
}
