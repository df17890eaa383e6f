/*
 * A Date subclass with its own public year, month, day, hour, min and seconds fields, which alone
 * decide equals and hashCode, plus static helpers that format or compare the current clock time.
 * Each helper builds a fresh MyDate, which holds the present instant through Date's no-argument
 * constructor.
 */
package com.brivotra.bp.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * Date subclass with separate parts; equals and hashCode ignore the inherited time value.
 */
public class MyDate extends Date
{
	/**
	 * No code here assigns these fields; a new MyDate keeps them null and 0, so any two such
	 * instances are equal whatever instant they hold.
	 */
	public String year;
	public String month;
	public String day;
	
	public int hour;
	public int min;
	public int seconds;
	
	@Override
	public boolean equals(Object obj)
	{
		MyDate date = null;
		
		// A null obj fails instanceof and returns false.
		if (obj instanceof MyDate)
			date = (MyDate) obj;
		else
			return false;
		
		// Fields are compared by value, nulls matching nulls; hashCode takes the same fields.
		if (Objects.equals(year, date.year) && Objects.equals(month, date.month) && Objects.equals(day, date.day))
			if (hour == date.hour && min == date.min && seconds == date.seconds)
				return true;
			else
				return false;
		else
			return false;
	}
	
	@Override
	public int hashCode()
	{
		return Objects.hash(year, month, day, hour, min, seconds);
	}
	
	public static String getCurrentTime()
	{
		MyDate now = new MyDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(now);
	}
	
	public static String getCurrentDateTime()
	{
		MyDate now = new MyDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyy HH:mm:ss");
		return dateFormat.format(now);
	}
	
	public static String getCurrentDateTime(String pattern)
	{
		MyDate now = new MyDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(now);
	}

	/**
	 * Both times are parsed with a time-only pattern so they share one day; the result is true
	 * only when the current second is strictly later than time.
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
			date2 = sdf.parse(getCurrentTime());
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
}
