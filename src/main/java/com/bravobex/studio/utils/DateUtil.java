/*
 * Converts between Calendar, Date and strings in a few fixed patterns, and turns past times into
 * short relative Chinese labels such as today, yesterday or a weekday. All methods share the
 * static SimpleDateFormat objects below. The parse methods log a failed parse and return the
 * current time instead, and strToCalendar and the dateformat methods build on that.
 */
package com.bravobex.studio.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat  longformat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * "HH" is a 24-hour clock, e.g. 09:05 or 21:05.
	 */
	private static SimpleDateFormat  timeformat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat  dtformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * English month names and h, an hour from 1 to 12 with AM/PM. The fields are unpadded.
	 */
	private static SimpleDateFormat  enformat = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
	/**
	 * 星期
	 */
	private static String[] weeks={"周日 ","周一 ","周二 ","周三 ","周四 ","周五 ","周六 "};
	/**
	 * Calendar类型转时间
	 */
	public static String toTimeStr(Calendar c){
		return timeformat.format(c.getTime());
	}

	/**
	 * Calendar类型转日期
	 */
	public static String toDateStr(Calendar c){
		return dateformat.format(c.getTime());
	}

	/**
	 * Calendar类型转完整日期时间
	 */
	public static String toLongDateStr(Calendar c){
		return longformat.format(c.getTime());
	}
	/**
	 * 增加时间天数
	 */
	public static String toLongDateStr(Calendar c,int date){
		// Moves the passed Calendar itself by the given number of days before formatting, and
		// negative values go back; Calendar rolls over month ends, so adding 1 on a month's last
		// day gives the next month's first day.
		c.add(Calendar.DAY_OF_MONTH, date);
		return longformat.format(c.getTime());
	}

	/**
	 * Calendar类型转日期时间
	 */
	public static String toDateAndTimeStr(Calendar c){
		return dtformat.format(c.getTime());
	}

	/**
	 * Date类型转日期时间
	 */
	public static String toDateAndTimeStr(Date d){
		return dtformat.format(d);
	}

	/**
	 * String类型转Date类型
	 */
	public static Date strToDate(String str){
		Date date;
		try {
			// Expects "yyyy-MM-dd HH:mm:ss"; any exception, such as on unparsable text, gives the
			// current time, never null.
			date = dtformat.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			date=new Date();
		}
		return date;
	}

	/**
	 * String类型转Calendar
	 */
	public static Calendar strToCalendar(String str){
		Date date=strToDate(str);
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	/**
	 * 英文格式转Date类型
	 */
	public static Date enStrToDate(String str){
		Date date;
		try {
			// Only ParseException is caught here; the fallback is again the current time.
			date = enformat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			date=new Date();
		}
		return date;
	}

	/**
	 * 完整格式字符串转Date
	 */
	public static Date strLongToDate(String str){
		Date date;
		try {
			// Expects the 14-digit "yyyyMMddHHmmss" form.
			date = longformat.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			date=new Date();
		}
		return date;
	}

	public static String toCustomString(Date date) {
		// The time of day is formatted before the date is cut back to midnight below.
		String time = timeformat.format(date);
		// These setters change the caller's Date, leaving it at midnight of its own day.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		// Counts whole days from that midnight, with milliseconds dropped, to now. Example: a time
		// yesterday at 15:00, seen today at 10:00, is 34 hours back, so days is 1 and the result
		// is "昨天 15:00". A time from today is under 24 hours back, giving 0.
		long days =(new Date().getTime() - date.getTime()/1000*1000)/(24*60*60*1000);
		if(days > 0) {
			return days == 1 ? "昨天 " + time : dateformat.format(date);
		} else
			return "今天 " + time;
	}

	/**
	 * 求时间差
	 */
	public static String toDifferDate2(Date date)
	{
		String time = "";
		long diff = new Date().getTime() - date.getTime();
		
		// Each unit is the whole elapsed time truncated, not a remainder; e.g. 90 minutes gives
		// hour 1 and minute 90, shown as "1小时前".
		long days = diff / (1000 * 60 * 60 * 24);  
		long hour = diff / (1000* 60 * 60);  
		long minute = diff/(1000 * 60);  

		if(days > 0)
			time = (days == 1) ? "昨天" : dateformat.format(date);
		else {
			if(hour > 0)
				time = hour + "小时前";
			else {
				// Anything under one minute, and also a future time with negative diff, reads
				// "1分钟前".
				time = (minute > 0) ? minute + "分钟前" : "1分钟前";
			}
		}
		return time;
	}

	public static String dateformat(String date) {
		Calendar calendar=strToCalendar(date);
		Calendar tody=Calendar.getInstance();
		String d;
		// getDays gives 0, 1 or 2 for today, yesterday and the day before; anything else,
		// including a future date, is -1 and falls to the month-day default.
		int days=getDays(calendar, tody);
		switch (days) {
			case 0:
				d=toTimeStr(calendar);
				break;
			case 1:
				d="昨天";
				break;
			case 2:
				int week=calendar.get(Calendar.DAY_OF_WEEK);
				// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes weeks starting
				// at "周日 ".
				d=weeks[week-1];
				break;

			default:
				int month=calendar.get(Calendar.MONTH)+1;
				// Example: the 5th of March gives "03月05日".
				d=String.format("%02d",month)+"月"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+"日";
				break;
		}

		return d;
	}

	public static String dateformatTime(String date) {
		Calendar calendar=strToCalendar(date);
		Calendar tody=Calendar.getInstance();
		String d;
		int days=getDays(calendar, tody);
		switch (days) {
			case 0:
				d=toTimeStr(calendar);
				break;
			case 1:
				// Same day buckets as dateformat, with the HH:mm time added to each.
				d="昨天 "+toTimeStr(calendar);
				break;
			case 2:
				int week=calendar.get(Calendar.DAY_OF_WEEK);
				d=weeks[week-1]+toTimeStr(calendar);
				break;

			default:
				int month=calendar.get(Calendar.MONTH)+1;
				d=String.format("%02d",month)+"月"+String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH))+"日 "+toTimeStr(calendar);
				break;
		}

		return d;
	}

	/**
	 * 比较 获取几天以前
	 * @return 0 今天 1 昨天 2 前天, 其他 -1
     */
	public static int getDays(Calendar calendar, Calendar tody) {
		// Compares calendar with tody, then with tody moved back one day, then two; tody is
		// changed in place, so callers pass a fresh instance.
		for(int i=0;i<3;i++){
			if(calendar.get(Calendar.YEAR)==tody.get(Calendar.YEAR) &&
					calendar.get(Calendar.MONTH)==tody.get(Calendar.MONTH) &&
					calendar.get(Calendar.DAY_OF_MONTH) == tody.get(Calendar.DAY_OF_MONTH)) {
				return i;
			} else {
				tody.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		return -1;
	}

}
