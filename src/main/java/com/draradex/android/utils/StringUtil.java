/*
 * Text helpers for display: they colour digit or pattern matches in a SpannableStringBuilder,
 * shorten large counts with a "w" suffix, describe a future time relative to a given now in
 * Chinese wording, format and parse dates with shared SimpleDateFormat instances, convert objects
 * to int with a fallback, and map weekday names to digits. The date helpers share the static
 * formatters. friendlyTimeAfter formats its input with dateFormater and parses it back through
 * strToDate before comparing.
 */
package com.draradex.android.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * These formatters are shared. Format and parse calls on dateFormater and shortDateTimeFormater are
	 * synchronized on the instance, because SimpleDateFormat is not thread-safe.
	 */
	public static final SimpleDateFormat dateFormater = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat yesterdayTimeFormater = new SimpleDateFormat(
			"昨天 HH:mm");
	public static final SimpleDateFormat monthDayTimeFormater = new SimpleDateFormat(
			"MM月dd日 HH:mm");
	public static final SimpleDateFormat fullDateTimeFormater = new SimpleDateFormat(
			"yyyy年MM月dd日 HH:mm");
	public static final SimpleDateFormat shortDateTimeFormater = new SimpleDateFormat(
			"MM/dd HH:mm");


	/**
	 * Returns null for null or empty text. Otherwise each single digit gets its own span with
	 * colour RGB 255,72,141, so "a12" gets two spans.
	 */
	public static SpannableStringBuilder highlightForNum(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		Pattern p = Pattern.compile("[0-9]");
		Matcher m = p.matcher(text);
		while (m.find()) {
			CharacterStyle cs = new ForegroundColorSpan(Color.rgb(255, 72, 141));//255,72,141
			sp.setSpan(cs, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sp;
	}
	/**
	 * target is compiled as a case-insensitive regular expression, not literal text, so characters
	 * such as '.' keep their regex meaning, and an invalid pattern throws.
	 */
	public static SpannableStringBuilder highlight(String text, String target) throws Exception {

		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		Pattern p = Pattern.compile(target, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(text);

		while (m.find()) {
			CharacterStyle cs = new ForegroundColorSpan(Color.rgb(255, 72, 141));//255,72,141
			sp.setSpan(cs, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return sp;
	}

	/**
	 * Values under 10000, including all negatives, print unchanged. Larger values are divided by
	 * 10000 with integer truncation and suffixed "w"; for example, 25999 becomes "2w".
	 */
	public static String formatNum2(int formatNum) {
		String count="";
		if(formatNum<10000){
			count=""+formatNum;
		}else{
			int format=formatNum/10000;
			count=format+"w";
		}

		return count;
	}

	// 将longTime格式化为相对sysTime的“多久后”文字，无法归类时返回yyyy-MM-dd HH:mm:ss格式的时间

	public static String friendlyTimeAfter(long longTime,long sysTime) {

		// The round trip through the string form drops the milliseconds, so the compared time is
		// longTime cut down to whole seconds.
		dateFormater.setTimeZone(TimeZone.getDefault());
		Date date=new Date(longTime);
		String ftime;
		synchronized (dateFormater) {
			ftime=dateFormater.format(date);
		}
		Date time=strToDate(ftime);
		if (time == null) {
			return "Unknown";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(sysTime));
		// A time earlier than sysTime is still reported as "1分钟后".
		if (time.getTime() - cal.getTimeInMillis()<0){
			return "1分钟后";
		}else {
			// Day numbers count whole days since the epoch in UTC. For example, 23:00 to 01:00 the
			// next UTC day gives daydiff 1 with hourff 2.
			long timeDay=time.getTime()/(86400*1000);
			long nowDay=cal.getTimeInMillis()/(86400*1000);
			int daydiff=(int)(timeDay-nowDay);
			int hourff=(int)((time.getTime()-cal.getTimeInMillis())/3600000);

			if (hourff<24){

				if (hourff==0){
					int minutes = (int) ((time.getTime() - cal.getTimeInMillis()) / 60000);
					// A 30-second gap gives 0 minutes and "1分钟后"; a 45-minute gap gives "45分钟后".
					ftime= minutes<1?"1分钟后":Math.max((time.getTime() - cal.getTimeInMillis()) / 60000, 1) + "分钟后";
				}

				else if (hourff>0&&hourff<24){
					ftime = hourff + "小时后";
				}else {
					ftime="1分钟后";
				}
			}


			yesterdayTimeFormater.setTimeZone(TimeZone.getDefault());
			monthDayTimeFormater.setTimeZone(TimeZone.getDefault());
			fullDateTimeFormater.setTimeZone(TimeZone.getDefault());

            // Gaps of 24 hours or more in the same year become "明天" for daydiff 1, or "N天后" up to
            // 29 days. A target in a later year under 30 days keeps the full yyyy-MM-dd HH:mm:ss
            // string.
            if (hourff>=24&&daydiff>=1){
				if (date.getYear()==cal.getTime().getYear()){
					if (daydiff<30){
						if (daydiff==1){
							ftime= "明天" ;
						}
						else
						{

							ftime=daydiff+"天后";

						}

					}
				}

			}
// This runs after the branches above and overrides them. 30 to 365 days become whole months by
// dividing by 30 (75 days gives "2个月后"); more than 365 days become whole years by dividing by 365.
if (daydiff>=30&&daydiff<=365){
	ftime= daydiff/30+"个月后";
}else if (daydiff>365){
ftime=daydiff/365+"年后";
}

		}


		return ftime;
	}


	/**
	 * Returns null when sdate does not match the yyyy-MM-dd HH:mm:ss pattern.
	 */
	public static Date strToDate(String sdate) {
		Date time = null;
		try {
			synchronized (dateFormater) {
				time = dateFormater.parse(sdate);
			}
		} catch (ParseException e) {
		}
		return time;
	}

	// MM/dd HH:mm
	public static String longToShortDateTime(long time) {
		Date d = new Date(time);
		synchronized (shortDateTimeFormater) {
			return shortDateTimeFormater.format(d);
		}
	}

	/**
	 * Goes through toString(), so 12 and "12" give 12, while 12.5 or null give 0.
	 */
	public static int objToInt(Object str) {
		return str != null ? toInt(str.toString(), 0) : 0;
	}

	/**
	 * Any parse failure, including null, non-numeric or out-of-int-range text, yields defValue.
	 */
	public static int toInt(final String str, final int defValue) {
		int result = defValue;
		try {
			result = Integer.parseInt(str);
		} catch (final Exception e) {
		}
		return result;
	}

	/**
	 * Maps 周一 to 周六 to "1" to "6" and 周日 to "0"; any other string falls back to "1". week must be
	 * non-null.
	 */
	public static String weekFormater(String week) {
			String weekday = "1";

			if (week.equals("周一")){
				weekday="1";
			}else if (week.equals("周二")){
				weekday="2";

			}else if (week.equals("周三")){
				weekday="3";
			}else if (week.equals("周四")){
				weekday="4";
			}else if (week.equals("周五")){
				weekday="5";
			}else if (week.equals("周六")){
				weekday="6";
			}else if (week.equals("周日")){
				weekday="0";
			}

		return weekday;
	}


	/**
	 * Pattern "E" uses the default locale. When that locale yields a name prefixed with 周,
	 * removing it leaves only the day character; other locales return their short day name
	 * unchanged.
	 */
	public static String getCurrentWeek(){
		Date currentTime=new Date(System.currentTimeMillis());
		SimpleDateFormat formatWeek=new SimpleDateFormat("E");
		String timeWeek=formatWeek.format(currentTime);
		String timeWeekfnal=timeWeek.replace("周","");
		return timeWeekfnal;
	}

}
