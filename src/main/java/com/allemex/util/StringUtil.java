/*
 * Static helpers that turn strings into other forms: version digits, a delimited encoding of a
 * string Vector, Unix-second timestamps and parsed dates into display text, "R,G,B" text into an
 * Android color int, and single-character replacement. Each method stands alone and keeps no state
 * beyond the fixed delimiter, so they can be called in any order.
 */
package com.allemex.util;

import android.graphics.Color;

import com.allemex.io.Connector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.impl.cookie.DateUtils;

public final class StringUtil {
	
	/**
	 * Written after every element by vectorToString and used as the split pattern by
	 * stringToVector; it contains only letters, so as a regular expression it matches itself
	 * literally.
	 */
	private static String VECTOR_DELIMITER = "VVVVV";
	
	/** Takes the numbers in the appversion string and add them as an integer */
	static public int versionStringToInteger ( String appversion ) {
		int ret = 0;
		if ( null == appversion ) 
			return ret;
		else {
			// Digits are summed, not joined: "1.2.3" gives 1+2+3 = 6, and "1.10" gives 1+1+0 = 2.
			for ( int i = 0; i < appversion.length(); i ++ ) {
				if ( Character.isDigit( appversion.charAt( i ) ) ) {
					ret += Integer.parseInt(""+appversion.charAt(i)); //can't use Character.getNumericValue
				}
			}
		}
		return ret;
	}
	
	/** Takes the numbers in the Connector.APP_VERSION string and returns v[numbers] */
	static public String getVersionString ( ) {
		String versionString = "v";
		String appversion = Connector.APP_VERSION;
		// Non-digits are dropped, so an APP_VERSION of "2.0.1" yields "v201".
		for ( int i = 0; i < appversion.length(); i ++ ) {
			if ( Character.isDigit( appversion.charAt( i ) ) ) {
				versionString += appversion.charAt(i);
			}
		}
		return versionString;
	}
    
    /** Takes a vector and makes it in a useful string format for storage */
	static public String vectorToString(Vector<String> v) {
		StringBuffer ret=new StringBuffer();
		for(int i=0;i<v.size();i++) {
			ret.append(v.elementAt(i));
			ret.append(VECTOR_DELIMITER);
		}
		return ret.toString();
	}
	
	/** Retrieves the vector from the formatted string */
	static public Vector<String> stringToVector(String text) {
		if(text == null) 
			return null;
		
		// String.split drops trailing empty strings, so the delimiter written after the last
		// element adds no empty entry: "aVVVVVbVVVVV" gives ["a", "b"].
		String[] str_array = text.split(VECTOR_DELIMITER);
		Vector<String> ret = new Vector<String>();
		if(str_array != null) {
			for(int i = 0; i < str_array.length; i++)
				ret.add(str_array[i]);
		}
		return ret;
	}
	
	/** True if the string contains a non-ASCII character or cannot be read */
	public static boolean isBinaryData(String s){
		try {
			// A null argument throws inside the try and is reported as binary.
			for(int i = 0; i < s.length(); i++)
				if(s.charAt(i) > 127) {
				return true;
			}
		} catch (Exception e){
			return true;
		}
	
        return false;
    }
	
	public static String convertTimeStampToDateFormattedInHourMinute(String timeStamp) {
		String hourMinuteString="";
		Calendar calendar=Calendar.getInstance(TimeZone.getDefault());
		Date dateTime=new Date();
		// The timestamp is in seconds; it is scaled to milliseconds for Date.
		dateTime.setTime(1000L*Long.parseLong(timeStamp));		
		calendar.setTime(dateTime);
		StringBuffer sb=new StringBuffer();
		// Calendar.HOUR is the 12-hour field, 0 to 11, read in the device's default time zone.
		String hh=String.valueOf(calendar.get(Calendar.HOUR));				
		String mn=String.valueOf(calendar.get(Calendar.MINUTE));
		String AM_PM=" ";
		if(calendar.get(Calendar.AM_PM)==Calendar.AM)
			AM_PM=" AM";
		else if(calendar.get(Calendar.AM_PM)==Calendar.PM)
			AM_PM=" PM";
		//all hh should have 2 digits
		if(hh!=null && hh.length()==1)
			hh="0"+hh;
		if(mn!=null && mn.length()==1)
			mn="0"+mn;
		// Hour 0 in the afternoon is shown as 12, so five past noon prints "12:05 PM" rather than
		// "00:05 PM".
		if(hh.indexOf("00")>=0 && AM_PM.indexOf("PM")>=0)
			hh="12";
		sb.append(hh);
		sb.append(":");
		sb.append(mn);
		sb.append(AM_PM);
			
		hourMinuteString=sb.toString();
		sb=null;
		return hourMinuteString;
	}

	public static String StringToDate( String dateToParse ) {
		String date = dateToParse;
		try {
			// DateUtils.parseDate reads HTTP date formats; if parsing or formatting throws, date
			// still holds the input, so the caller gets its text back unchanged.
			Date parsedDate = DateUtils.parseDate( dateToParse );
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			date = dateFormat.format( parsedDate );
		} catch ( Exception e ) {
			// ignored
		}
		return date;
	}
	
	/**
	 * Calculate 32 bit color from color string in format RRR,GGG,BBB
	 */
	public static int stringColorToIntColor(String theColor) {
		int theInt = 0;
		if (null == theColor)
			return theInt;
		// Null input gives 0, but any other input that fails to parse, such as "255,0" with too
		// few parts, falls back to opaque black.
		theInt = Color.BLACK;
		try {
			String[] s = theColor.split(",");
			int r = Integer.parseInt(s[0]);
			int g = Integer.parseInt(s[1]);
			int b = Integer.parseInt(s[2]);
			// Example: "255,128,0" gives Color.rgb(255, 128, 0), an int with full alpha.
			theInt = Color.rgb(r, g, b);
		} catch (Exception e) {
			// returning default black
		}
		return theInt;
	}
	
	static public String replaceAll (String str, char toBeRep, char repBy) {
		if(str == null) 
			return null;
		
		StringBuffer ret = new StringBuffer(str);
		
		// Every occurrence is replaced, e.g. replaceAll("a-b-c", '-', '_') gives "a_b_c"; null
		// input returns null.
		for(int i = 0; i < ret.length(); i++) {
			if(ret.charAt(i) == toBeRep) {
				ret.setCharAt(i, repBy);
			}
		}
		return ret.toString();
	}
	
}
