package com.dravivio.horizonqms.qmsmobile.utils;

import android.content.Context;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.managers.ApplicationController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelper
{
    private static final String SYSTEM_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String LONG_DATETIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    private static final String LONG_DATE_FORMAT = "dd/MM/yyyy";
    private static final String TIME_FORMAT = "HH:mm";
    private static final String MONTH_FORMAT = "MMMM yyyy";
    private static final String YEAR_FORMAT = "yyyy";

    /**
     * Duration is in minutes. For example, 135 gives "2:15" plus the hours string, and 65 gives
     * "1:05" because minutes are zero-padded. Under 60 only the minutes and the minute string
     * are shown.
     */
    public static String getDurationString(Context context, int Duration)
    {
        int hours = Duration / 60;
        int minutes = Duration % 60;

        return hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") + minutes+" "+context.getResources().getString(R.string.hours) : minutes+" "+context.getResources().getString(R.string.minute);
    }

    /**
     * get current system date time
     *
     * @return date object representing the DateTime object
     * @throws ParseException
     */
    public static Date getSystemDateTime() throws ParseException
    {
        // Formatting and then parsing drops the milliseconds, so the result is now to the second,
        // read in the device time zone.
        SimpleDateFormat Formatter = getSystemDateTimeFormatter();
        return Formatter.parse(Formatter.format(new Date()));
    }
    /**
     * A null input returns null. Text that does not match yyyy-MM-dd HH:mm:ss throws
     * ParseException, and it is read as device local time.
     */
    public static Date getSystemDateTime(String DateString) throws ParseException
    {
        if (DateString == null)
                return null;

        SimpleDateFormat Formatter = getSystemDateTimeFormatter();
        return Formatter.parse(DateString);
    }

    /**
     * get current system date time in string format
     *
     * @return date time in string format (SYSTEM STANDARD)
     */
    public static String getSystemDateTimeString()
    {
        SimpleDateFormat Formatter = getSystemDateTimeFormatter();
        return Formatter.format(new Date());
    }
    public static String getSystemDateTimeString(Date date)
    {
        if (date == null)
            return null;

        SimpleDateFormat Formatter = getSystemDateTimeFormatter();
        return Formatter.format(date);
    }

    /**
     * get current system UTC date time
     *
     * @return date UTC object representing the DateTime object
     * @throws ParseException
     */
    public static Date getSystemUtcDateTime() throws ParseException
    {
        // Both the format and the parse use UTC, so the result is the current instant truncated to
        // the second.
        SimpleDateFormat Formatter = getSystemUtcDateTimeFormatter();
        return Formatter.parse(Formatter.format(new Date()));
    }

    /**
     * The string must hold UTC wall-clock time; reading it with the local formatter would shift it
     * by the zone offset.
     */
    public static Date getSystemUtcDateTime(String DateString) throws ParseException
    {
        if (DateString == null)
            return null;

        SimpleDateFormat Formatter = getSystemUtcDateTimeFormatter();
        return Formatter.parse(DateString);
    }

    /**
     * get current system UTC date time in string format
     *
     * @return date UTC time in string format (SYSTEM STANDARD)
     */
    public static String getSystemUtcDateTimeString()
    {
        SimpleDateFormat Formatter = getSystemUtcDateTimeFormatter();
        return Formatter.format(new Date());
    }

    /**
     * get current Long date time (shows day, month, year, hour, minute, seconds)
     *
     * @return date long date time object
     * @throws ParseException
     */
    public static Date getLongDateTime() throws ParseException
    {
        SimpleDateFormat Formatter = getLongDateTimeFormatter();
        return Formatter.parse(Formatter.format(new Date()));
    }

    /**
     * get current Long date time string(shows day, month, year, hour, minute, seconds)
     *
     * @return date long date time in string format
     */
    public static String getLongDateTimeString()
    {
        SimpleDateFormat Formatter = getLongDateTimeFormatter();
        return Formatter.format(new Date());
    }

    /**
     * get long date (shows day, month, years)
     *
     * @param date date object
     * @return date string in <dd/MM/yyyy> format
     */
    public static String getLongDateString(Date date)
    {
        // There is no null check here, unlike the other formatters, so a null date fails.
        SimpleDateFormat Formatter = getLongDateFormatter();
        return Formatter.format(date);
    }

    /**
     * @param DateTime datetime time object
     * @return datetime string in <HH:mm> format
     */
    public static String getLocalizedTimeString(Context context, Date DateTime)
    {
        if (DateTime == null)
            return null;
        SimpleDateFormat formatter = getLocalizedTimeFormatter(context);
        return formatter.format(DateTime);
    }
    /**
     * @param date date object
     * @return date string in the localized short date format
     */
    public static String getLocalizedShortDateString(Context context, Date date)
    {
        if (date == null)
            return null;
        SimpleDateFormat formatter = getLocalizedShortDateFormatter(context);
        return formatter.format(date);
    }

    /**
     * @param date date object
     * @return date string in the localized long date format
     */
    public static String getLocalizedLongDateString(Context context, Date date)
    {
        if (date == null)
            return null;
        SimpleDateFormat formatter = getLocalizedLongDateFormatter(context);
        return formatter.format(date);
    }

    public static String getLocalizedFullDateString(Context context, Date date)
    {
        if (date == null)
            return null;

        SimpleDateFormat formatter = getLocalizedFullDateFormatter(context);
        return formatter.format(date);
    }

    /**
     * @param date date object
     * @return month string in <MMMM yyyy> format
     */
    public static String getLocalizedMonthString(Date date)
    {
        if (date == null)
            return null;
        SimpleDateFormat formatter = getLocalizedMonthFormatter();
        return formatter.format(date);
    }

    /**
     * @param date date object
     * @return year string in yyyy format
     */
    public static String getLocalizedYearString(Date date)
    {
        if (date == null)
            return null;
        SimpleDateFormat formatter = getLocalizedYearFormatter();
        return formatter.format(date);
    }

    /**
     * get system datetime formatter
     *
     * @return formatter for <yyyy-MM-dd HH:mm:ss> format
     */
    private static SimpleDateFormat getSystemDateTimeFormatter()
    {
        // Each call builds a new formatter because SimpleDateFormat is not thread-safe; a shared
        // static instance would need locking. The fixed locale keeps the system strings
        // independent of the device language.
        return new SimpleDateFormat(SYSTEM_DATETIME_FORMAT, Locale.forLanguageTag("en"));
    }

    /**
     * get system datetime formatter in UTC time zone
     *
     * @return formatter for <yyyy-MM-dd HH:mm:ss> format in UTC
     */
    private static SimpleDateFormat getSystemUtcDateTimeFormatter() {
        SimpleDateFormat mFormatter = getSystemDateTimeFormatter();
        mFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return mFormatter;
    }

    /**
     * get datetime formatter for long datetime
     *
     * @return datetime string <dd/MM/yyyy HH:mm:ss> format
     */
    private static SimpleDateFormat getLongDateTimeFormatter()
    {
        return new SimpleDateFormat(LONG_DATETIME_FORMAT, Locale.UK);
    }

    /**
     * get date formatter for long date
     *
     * @return datetime string <dd/MM/yyyy format>
     */
    private static SimpleDateFormat getLongDateFormatter()
    {
        return new SimpleDateFormat(LONG_DATE_FORMAT, Locale.UK);
    }

    /**
     * get localized time formatter
     *
     * @return datetime string <HH:mm> format
     */
    private static SimpleDateFormat getLocalizedTimeFormatter(Context context)
    {
        return new SimpleDateFormat(TIME_FORMAT, Locale.forLanguageTag(ApplicationController.getCurrentLocale()));
    }

    private static SimpleDateFormat getLocalizedShortDateFormatter(Context context)
    {
        // The pattern comes from a string resource, so it can differ per translation. The app's
        // current locale sets month and day names.
        return new SimpleDateFormat(context.getResources().getString(R.string.shot_date_format), Locale.forLanguageTag(ApplicationController.getCurrentLocale()));
    }

    private static SimpleDateFormat getLocalizedLongDateFormatter(Context context)
    {
        return new SimpleDateFormat(context.getResources().getString(R.string.long_date_format), Locale.forLanguageTag(ApplicationController.getCurrentLocale()));
    }

    private static SimpleDateFormat getLocalizedFullDateFormatter(Context context)
    {
        return new SimpleDateFormat(context.getResources().getString(R.string.FULL_DATE_FORMAT), Locale.forLanguageTag(ApplicationController.getCurrentLocale()));
    }

    private static SimpleDateFormat getLocalizedMonthFormatter()
    {
        // MMMM gives the full month name in the app's current locale, e.g. a date in March formats
        // as the localized "March 2024".
        return new SimpleDateFormat(MONTH_FORMAT, Locale.forLanguageTag(ApplicationController.getCurrentLocale()));
    }

    private static SimpleDateFormat getLocalizedYearFormatter()
    {
        return new SimpleDateFormat(YEAR_FORMAT, Locale.forLanguageTag(ApplicationController.getCurrentLocale()));
    }

    /**
     * returns the time span between two dates in milliseconds
     *
     * @param startDate start date
     * @param endDate compared date
     * @return time span in milliseconds
     */
    public static long getTimeSpanMilliSeconds(Date startDate, Date endDate)
    {
        // Both dates must be non-null. The result is positive when endDate is later, e.g. one
        // minute later gives 60000.
        return endDate.getTime() - startDate.getTime();
    }

    /**
     * compare two dates by day, ignoring the time of day
     *
     * @param startDate first date
     * @param endDate second date object
     * @return 0 if dates are equal, -ve if startDate < endDate, +ve if startDate > endDate
     * @throws ParseException
     */
    public static int getDateSpan(Date startDate, Date endDate) throws ParseException
    {
        // Round-tripping through dd/MM/yyyy in the device time zone drops the time of day, so
        // 10/05 at 00:01 and 10/05 at 23:59 compare as 0. Date.compareTo returns only -1, 0 or 1,
        // not a count of days.
        SimpleDateFormat Formatter = getLongDateFormatter();
        Date endDateLongDate = Formatter.parse(Formatter.format(endDate));
        Date startDateLongDate = Formatter.parse(Formatter.format(startDate));

        startDateLongDate = Formatter.parse(Formatter.format(startDate));
        endDateLongDate = Formatter.parse(Formatter.format(endDate));

        return startDateLongDate.compareTo(endDateLongDate);
    }
}
