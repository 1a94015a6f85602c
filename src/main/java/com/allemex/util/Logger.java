package com.allemex.util;

import android.util.Log;

import java.util.Hashtable;

/**
 * Static log sink. logMessage and logException write to System.err and to an in-memory buffer that
 * getLogs() returns; log() writes only to the Android log.
 */
public class Logger {

    // just so print some messaged that we can recognize its coming from playercore library
    static public final String TAG_ANONYMOUS  = "PlayerCoreLib Anonymous";
    
    // debug areas as bit flags
    public static final int DEBUG_COMMUNICATION = 1<< 0;
    public static final int DEBUG_GPS           = 1<< 1;
    public static final int DEBUG_GUI           = 1<< 2;
    public static final int DEBUG_MAPS          = 1<< 3;
    public static final int DEBUG_OTHER         = 1<< 4;
    public static final int DEBUG_ROUTE         = 1<< 5;
	
    // default is all debugs
    public static int m_debugLevel = 0xFFFF;
    public static StringBuffer m_logs = new StringBuffer();
    
    // which flags belong to which areas
    public static Hashtable<Integer, String> m_debugAreas = new Hashtable<Integer, String>();
    static {
        m_debugAreas.put(DEBUG_COMMUNICATION, "COMMUNICATION");
        m_debugAreas.put(DEBUG_GPS, "GPS");
        m_debugAreas.put(DEBUG_GUI, "GUI");
        m_debugAreas.put(DEBUG_MAPS, "MAPS");
        m_debugAreas.put(DEBUG_OTHER, "OTHER");
    }

    public final static void log( String msg ) {
        Log.e( TAG_ANONYMOUS, msg );
    }
    
    /**
     * Prints exception
     */
    public static void logException(Exception e){
        logException("Got exception: ", e);
    }
    
    /**
     * Prints exception + other msg
     */
    public static void logException(String msg, Exception e){
        // Written regardless of the debug level. A null exception message prints as "null".
        System.err.println(msg + e.getMessage());
        addMessage (msg + e.getMessage());
    }

    // keeps at most about 40000 characters of log text
    private static void addMessage (String msg){
    	m_logs.append(msg + "\n");
    	// Past 40000 characters the oldest 10000 are dropped, counted in characters rather than
    	// whole lines.
    	if (m_logs.length() > 40000) 
    		m_logs.delete(0, 10000);
    }
    
    /**
     * Logs message (text string)
     * Will only be printed to System.err if the debug type is activated
     */
    public static void logMessage(int debugType, String msg){
        // A message passes if any of its bits is enabled. The default 0xFFFF enables bits 0 to 15,
        // which covers every area above.
        if ((m_debugLevel & debugType) > 0){
            System.err.println(msg);
            addMessage (msg);
        }
    }
    
    /** Get logs as 1 string */
    public static String getLogs () {
    	return m_logs.toString();
    }
    
    /** Clear the logs */
    public static void clearLogs () {
    	m_logs.setLength(0);
    }
    
    /** Only useful for debugging */
    public static void setDebugLevel(int mask){
        m_debugLevel = mask;
    }
    
    /**
     * @return the currently activated debug modules (as a bitmask)
     */
    public static int getDebugLevel(){
        return m_debugLevel;
    }

}
