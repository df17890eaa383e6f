/*
 * Static helpers that parse, format and compare date and time strings against the local clock.
 * Most work on text, doing minutes-of-day arithmetic as hour*60+min, or parse times with date-free
 * SimpleDateFormat patterns so both sides fall on the same day. Most parse failures are printed
 * and not rethrown, leaving a null date for the next step. The market-hours checks compare a given
 * clock time with fixed bounds and consult today's weekday. No state is shared, and each call
 * builds its own formatter.
 */
package com.brivotra.bp.tool;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper
{
	/**
	 * Weekday of the present moment in the default time zone, as a Calendar constant from SUNDAY
	 * (1) to SATURDAY (7).
	 */
	public static int getCurrentDayOfWeek()
	{
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);

		return day;
	}

	/**
	 * The pattern must match dateTime, e.g. "yyyy-MM-dd HH:mm:ss"; a parse failure is only
	 * printed, and date stays null when it is handed to setTime.
	 */
	public static int getCurrentDayOfWeek(String dateTime, String pattern)
	{

		SimpleDateFormat format = new SimpleDateFormat(pattern);

		Date date = null;
		try
		{
			date = format.parse(dateTime);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		Calendar cal = Calendar.getInstance(); // creates calendar

		cal.setTime(date); // sets calendar time/date

		return cal.get(Calendar.DAY_OF_WEEK);
	}

	public static String getCurrentTime(String pattern)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(System.currentTimeMillis());
	}

	/**
	 * Both times are parsed with a time-only pattern, so they share one calendar day; only case 1,
	 * the current time strictly later, yields true, and an equal second yields false.
	 */
	public static boolean currentTimeIsGreaterThan(String time)
	{		
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		Date date1 = null;
		try
		{
			date1 = sdf.parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
			return false;
		}

		Date date2 = null;
		try
		{
			date2 = sdf.parse(getCurrentTime("HH:mm:ss"));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		int k = date2.compareTo(date1);

		switch (k)
		{
		case (-1):
			return false;
		case (1):
			return true;
		case (0):
			return false;
		default:
			return false;
		}
	}

	/**
	 * Parses "yy-MM-dd HH:mm:ss"; a parse failure leaves time null and getTime throws.
	 */
	public static long dateToMillisWithoutYMD(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		Date time = null;
		try
		{
			time = sdf.parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return time.getTime();
	}

	/**
	 * Reads the five characters from index 11 as hh:mm, so a "yyyy-MM-dd HH:mm:ss" value whose
	 * time is 09:45 gives 9*60+45 = 585; seconds and date are dropped.
	 */
	public static int convertDateTimeIntoMinsWithoutYMD(String dateTime)
	{
		String onlyTime = dateTime.substring(11, 11 + 5);	// extract hh:mm

		String[] hourMin = onlyTime.split(":");

		int hour = Integer.parseInt(hourMin[0]);
		int min = Integer.parseInt(hourMin[1]);

		return hour * 60 + min;
	}

	/**
	 * Takes the first two colon-separated fields, so "09:45:30" gives 585 and seconds are ignored.
	 */
	public static int convertTimeIntoMinsWithoutYMD(String time)
	{
		String[] hourMin = time.split(":");

		int hour = Integer.parseInt(hourMin[0]);
		int min = Integer.parseInt(hourMin[1]);

		return hour * 60 + min;
	}

	/**
	 * Inverse of the minute count with zero padding: 585 gives "09:45"; nothing wraps at a day's
	 * end, so 1440 gives "24:00".
	 */
	public static String convertMinsWithoutYMDIntoTime(int numOfMins)
	{
		int hour = numOfMins / 60;
		int min = numOfMins % 60;

		String hString, mString;
		if (hour < 10)
			hString = "0" + hour;
		else
			hString = "" + hour;

		if (min < 10)
			mString = "0" + min;
		else
			mString = "" + min;

		return hString + ":" + mString;
	}

	/**
	 * Both bounds are exclusive: 9:31 and 15:58 count as open, 9:30 and 15:59 do not. The weekend
	 * check runs only when timeZone is null, and it uses today's weekday, not one derived from
	 * time.
	 */
	public static boolean marketIsOpen(String time, TimeZone timeZone) // time: HH:mm
	{

		SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
		if (timeZone != null)
			parser.setTimeZone(timeZone);
		Date date = null;
		try
		{
			date = parser.parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		boolean isOpen = false;
		try
		{
			isOpen = date.after(parser.parse("9:30")) && date.before(parser.parse("15:59"));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		if (timeZone == null)
		{
			int day = DateHelper.getCurrentDayOfWeek();
			if (day == Calendar.SATURDAY || day == Calendar.SUNDAY)
				isOpen = false;
		}
		
		return isOpen;
	}

	/**
	 * Same window as marketIsOpen but up to 16:05 exclusive, with the weekend check always
	 * applied.
	 */
	public static boolean marketIsOpenWithOverMarket(String time)
	{
		SimpleDateFormat parser = new SimpleDateFormat("HH:mm");
		Date date = null;
		try
		{
			date = parser.parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		boolean isOpen = false;
		try
		{
			isOpen = date.after(parser.parse("9:30")) && date.before(parser.parse("16:05"));
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		int day = DateHelper.getCurrentDayOfWeek();
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY)
			isOpen = false;

		return isOpen;
	}

	/**
	 * A space must separate date from time; dates are compared as text and times to the minute, so
	 * values that differ only in seconds count as equal.
	 */
	public static boolean isEqual(String dateTime1, String dateTime2)
	{
		String[] arr1 = dateTime1.split(" ");
		String[] arr2 = dateTime2.split(" ");

		if (arr1[0].equals(arr2[0]) && convertTimeIntoMinsWithoutYMD(arr1[1]) == convertTimeIntoMinsWithoutYMD(arr2[1]))
			return true;
		else
			return false;
	}

	public static boolean isSameDay(String dateTime1, String dateTime2)
	{
		String[] arr1 = dateTime1.split(" ");
		String[] arr2 = dateTime2.split(" ");

		return arr1[0].equals(arr2[0]);
	}

	/**
	 * The date part is kept as is and seconds are reset, so a time of 23:59 becomes "24:00:00.0"
	 * on the same date.
	 */
	public static String addOneMin(String dateTime)
	{
		String[] dateTimeArray = dateTime.split(" ");

		String addOne = convertMinsWithoutYMDIntoTime(convertTimeIntoMinsWithoutYMD(dateTimeArray[1]) + 1);

		return dateTimeArray[0] + " " + addOne + ":00.0";
	}

	/**
	 * Only the time of day counts: target's minutes, read from index 11, minus time's minutes must
	 * be positive, whatever target's date.
	 */
	public static boolean dateTimeIsGreater(String target, String time)
	{
		int dif = convertDateTimeIntoMinsWithoutYMD(target) -
				convertTimeIntoMinsWithoutYMD(time);
		if (dif > 0)
			return true;
		else
			return false;
	}

	// MM/dd/yyyy
	public static String getDate(int ahead)
	{
		// ahead shifts today by whole days, and negative values go back.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, ahead);

		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Returns true only when time2 falls on a strictly later day than time1; equal dates give
	 * false.
	 */
	public static boolean timeTwoIsGreater(String time1, String time2)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		Date date1 = null;
		try
		{
			date1 = sdf.parse(time1);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		Date date2 = null;
		try
		{
			date2 = sdf.parse(time2);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		int k = date2.compareTo(date1);

		switch (k)
		{
		case (-1):
			return false;
		case (1):
			return true;
		case (0):
			return false;
		default:
			return false;
		}
	}

	/**
	 * "Mar 5" becomes "03-05", with month and day zero padded; month names follow the default
	 * locale, and an unparseable string returns null.
	 */
	public static String parseDate(String dateStr)
	{
		DateFormat formatter = new SimpleDateFormat("MMM dd");

		Date date = null;

		try
		{

			date = formatter.parse(dateStr);

		} catch (ParseException e)
		{

			return null;

		}

		Calendar cal = Calendar.getInstance(); // creates calendar

		cal.setTime(date); // sets calendar time/date

		int month = cal.get(Calendar.MONTH) + 1; // gets month number

		int day = cal.get(Calendar.DAY_OF_MONTH); // gets day number

		String monthString = String.valueOf(month);
		String dayString = String.valueOf(day);

		if (month < 10)
		{
			monthString = "0" + monthString;
		}
		if (day < 10)
		{
			dayString = "0" + dayString;
		}

		return monthString + "-" + dayString;
	}

	public static String getCurrentDateTime()
	{
		MyDate now = new MyDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyy HH:mm:ss");
		return dateFormat.format(now);
	}

}
