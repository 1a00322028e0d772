/*
 * Turns a past epoch-millisecond timestamp into a Chinese relative-age label in minutes, hours,
 * days, months or years, and formats a timestamp as a date-time string. Both stringFromDate
 * overloads share the same bucketing against an hour, a day, a 30-day month and a 360-day year.
 */
package com.norvitix.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间
 */
@SuppressLint("SimpleDateFormat")
public class TimeFormat {

	public static String stringFromDate(String locationLastUploadTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long time = 0;
		
		try {
			Date currDate = new Date(System.currentTimeMillis());
			// Elapsed whole seconds from the given timestamp to now; integer division truncates.
			time = ((currDate.getTime() - Long.parseLong(locationLastUploadTime))/1000);
		} catch (Exception e) {
		    Date senddate = new Date(locationLastUploadTime);
		    sdf.format(senddate);
		    e.printStackTrace();
		}
		
		String resultString = "";
		
		// The first test that passes picks the unit; e.g. 7200 s fails here (7200/3600 = 2),
		// passes the day test and gives "2 小时前". A future timestamp gives a negative time and
		// lands here.
		if(time/3600<1){// less then 1 hour
			resultString = new StringBuilder()
			.append(time/60).append(" ").append("分钟前")
			.toString();
		}else if(time/(24*60*60)<1){// less then 1 day
			resultString = new StringBuilder()
			.append(time/3600).append(" ").append("小时前")
			.toString();
						
		}else if(time/(60*60*24*30)<1){// less then 1 month
			resultString = new StringBuilder()
			.append(time/(24*60*60)).append(" ").append("天前")
			.toString();
		}else if(time/(60*60*24*30*12)<1){// less then 1 year
			// A year counts as 12 thirty-day months; e.g. 400 days is 34,560,000 s, which fails
			// this test and gives "1 年前".
			resultString = new StringBuilder()
			.append(time/(60*60*24*30)).append(" ").append("月前")
			.toString();
		}else{// more  then 1 year
			resultString = new StringBuilder()
			.append(time/(60*60*24*30*12)).append(" ").append("年前")
			.toString();
		}
		
		return resultString;
		
	}
	/**
	 * Same bucketing as the String overload, taking milliseconds directly, so no parsing step is
	 * involved.
	 */
	public static String stringFromDate(long locationLastUploadTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		long time = 0;
		
		try {
			Date currDate = new Date(System.currentTimeMillis());
			time = ((currDate.getTime() - locationLastUploadTime)/1000);
		} catch (Exception e) {
		    Date senddate = new Date(locationLastUploadTime);
		    sdf.format(senddate);
		    e.printStackTrace();
		}
		
		String resultString = "";
		
		if(time/3600<1){// less then 1 hour
			resultString = new StringBuilder()
			.append(time/60).append(" ").append("分钟前")
			.toString();
		}else if(time/(24*60*60)<1){// less then 1 day
			resultString = new StringBuilder()
			.append(time/3600).append(" ").append("小时前")
			.toString();
						
		}else if(time/(60*60*24*30)<1){// less then 1 month
			resultString = new StringBuilder()
			.append(time/(24*60*60)).append(" ").append("天前")
			.toString();
		}else if(time/(60*60*24*30*12)<1){// less then 1 year
			resultString = new StringBuilder()
			.append(time/(60*60*24*30)).append(" ").append("月前")
			.toString();
		}else{// more  then 1 year
			resultString = new StringBuilder()
			.append(time/(60*60*24*30*12)).append(" ").append("年前")
			.toString();
		}
		
		return resultString;
		
	}
	/**
	 * Formats an epoch-millisecond string as "yyyy-MM-dd HH:mm" in the default time zone;
	 * non-numeric input makes parseLong throw to the caller.
	 */
	public static String timeFormat(String  time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    Date senddate = new Date(Long.parseLong(time));
	    return sdf.format(senddate);
		 
	}
	
}
