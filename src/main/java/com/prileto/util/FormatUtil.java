/*
 * Turns strings into display forms: currency, fixed decimals, numbers, dates, relative ages,
 * halved ratings and month/day labels. The time constants are in milliseconds, with a month taken
 * as 30 days and a year as 360, and formatTimeAsShort sorts an elapsed time into buckets against
 * them. Most methods catch parse failures and return a fallback such as the input, an empty string
 * or zero.
 */
package com.prileto.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtil {
    public static final long ONE_MINUTE = 60000L;
    public static final long ONE_HOUR = 3600000L;
    public static final long ONE_DAY = 86400000L;
    public static final long ONE_MONTH = 30*86400000L;
    public static final long ONE_YEAR = 12*30*86400000L;
    public static final double ONE_KILO_METER = 1000;

    /**
     * 按本地货币格式化金额，无法解析时原样返回
     * @param amt
     * @return
     */
    public static String formateCurrency(String amt) {
        NumberFormat currency = NumberFormat.getCurrencyInstance();
        currency.setMaximumFractionDigits(2);
        String returnStr = amt;
        try {
            returnStr = currency.format(Double.parseDouble(amt));
        } catch (NumberFormatException nfe) {
        }
        return returnStr;
    }
    
    /**
     * 格式化为保留两位小数
     * @param amt
     * @return
     */
    public static String formateDigitsTwo(String amt) {
    	// The pattern forces two decimals but no leading integer digit, so 3.456 gives 3.46 and
    	// 0.5 gives .50.
    	DecimalFormat df = new DecimalFormat("###.00");
    	return df.format(Double.parseDouble(amt));
    }
    
    /**
     * 数字格式化
     * @param i
     * @return
     */
    public static String formatNumber(String i) {
    	// Uses the default locale's number format, so grouping separators may appear, with at most
    	// two fraction digits.
    	NumberFormat currency = NumberFormat.getNumberInstance();
    	currency.setMaximumFractionDigits(2);
    	return currency.format(Double.parseDouble(i));
    }
    
    /**
     * 
     * 格式化日期
     * @param d <br>
     */
    public static String formatData(String d) {
    	String s = "";
		try {
			// Parsing and re-formatting with one pattern normalizes the text; a parse failure
			// leaves the result empty.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sf.parse(d);
			s = sf.format(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
    	return s;
    }
    
    public static String formatTimeAsShort(String time) {
    	try {
			SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
			java.util.Date d = smp.parse(time);
			long createTime = d.getTime();
			long currentTime = (new Date()).getTime();
			// A future time gives a negative difference and falls into the first branch.
			long timePassed = currentTime - createTime;
			String formatTime;
			// Each branch divides by its own unit with integer division, so 90 minutes elapsed,
			// 5,400,000 ms, fails the hour test and reports 5,400,000 / ONE_HOUR = 1 with the hour
			// suffix.
			if(timePassed < ONE_MINUTE) {
				formatTime = "\u521a\u521a";
			}else if (timePassed < ONE_HOUR) {
				formatTime = timePassed/ONE_MINUTE+"\u5206\u949f\u524d";
			} else if (timePassed < ONE_DAY) {
				formatTime = timePassed/ONE_HOUR+"\u5c0f\u65f6\u524d";
			} else if(timePassed < ONE_MONTH) {
				formatTime = timePassed/ONE_DAY+"\u5929\u524d";
			} else if(timePassed < ONE_YEAR) {
				formatTime = timePassed/ONE_MONTH+"\u4e2a\u6708\u524d";
			} else {
				formatTime = timePassed/ONE_YEAR + "\u5e74\u524d";
			}
			return formatTime;
		} catch (ParseException e) {
			return "";
		}
    }
    
    public static float formatRating(String param) {
    	float result;
    	try {
    		result = Float.parseFloat(param);
        	// Halves the parsed value, so "9" gives 4.5; unparseable text gives 0.
        	result = result / 2.0f;
    	} catch (NumberFormatException e){
    		e.printStackTrace();
    		result = 0;
    	}
    	
    	return result;
    }
    
    public static String formatMonthWithDay(String time) {
    	String formatTime = "";
    	if(null!=time&&!"".equals(time)) {
    		try {
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:SS");
    			Date d = sdf.parse(time);
    			Calendar calendar = Calendar.getInstance();
    			calendar.setTime(d);
    			// Calendar.MONTH is zero-based
    			formatTime = (calendar.get(Calendar.MONTH)+1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);
    		} catch(ParseException e) {
    		}
    	}
    	return formatTime;
    }
}
