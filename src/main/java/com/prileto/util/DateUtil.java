/*
 * Reads the current calendar month and year, and compares timestamp strings with the present
 * moment. Both compare methods follow the same steps and fall back to false on empty, null or
 * unparseable input.
 */
package com.prileto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * The month is zero-based, so it ranges from 0 to 11.
     */
    public static int getCurrentMonth() {
    	Calendar cl = Calendar.getInstance();
    	cl.setTime(new Date());
    	return cl.get(Calendar.MONTH);
    }
    
    public static int getCurrentYear() {
    	Calendar cl = Calendar.getInstance();
    	cl.setTime(new Date());
    	return cl.get(Calendar.YEAR);
    }
    
    /**
     * Maps each of twelve fixed month-name strings to a two-digit number; the checks are
     * independent, and any unmatched value, including null, returns "01".
     */
    public static String getNumberMonth(String month) {
    	String numberMonth = "01";
    	if("\u4e00\u6708".equals(month)) {
    		numberMonth = "01";
    	}
    	if("\u4e8c\u6708".equals(month)) {
    		numberMonth = "02";
    	}
    	if("\u4e09\u6708".equals(month)) {
    		numberMonth = "03";
    	}
    	if("\u56db\u6708".equals(month)) {
    		numberMonth = "04";
    	}
    	if("\u4e94\u6708".equals(month)) {
    		numberMonth = "05";
    	}
    	if("\u516d\u6708".equals(month)) {
    		numberMonth = "06";
    	}
    	if("\u4e03\u6708".equals(month)) {
    		numberMonth = "07";
    	}
    	if("\u516b\u6708".equals(month)) {
    		numberMonth = "08";
    	}
    	if("\u4e5d\u6708".equals(month)) {
    		numberMonth = "09";
    	}
    	if("\u5341\u6708".equals(month)) {
    		numberMonth = "10";
    	}
    	if("\u5341\u4e00\u6708".equals(month)) {
    		numberMonth = "11";
    	}
    	if("\u5341\u4e8c\u6708".equals(month)) {
    		numberMonth = "12";
    	}
    	return numberMonth;
    }

    public static boolean beforeCurrentDate(String date) {
    	boolean result = false;
    	// The empty check runs first, but equals on a null argument is false, so null still
    	// reaches the null check and returns false.
    	if(!"".equals(date)&&date!=null) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				Calendar calBefore = Calendar.getInstance();
				calBefore.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:SS").parse(date));
				result = calBefore.before(cal);
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
    public static boolean beforeCurrentDate24(String date) {
    	boolean result = false;
    	if(!"".equals(date)&&date!=null) {
			try {
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				Calendar calBefore = Calendar.getInstance();
				calBefore.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:SS").parse(date));
				// Adding 24 hours before comparing makes the result true only when the timestamp
				// is more than a day old: one 30 hours back gives true, one 10 hours back gives
				// false.
				calBefore.add(Calendar.HOUR_OF_DAY, 24);
				result = calBefore.before(cal);
			} catch (ParseException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
}
