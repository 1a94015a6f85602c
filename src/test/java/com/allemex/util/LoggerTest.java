/*
 * Checks, under Robolectric, that Logger keeps an in-memory log holding messages only for enabled
 * debug areas plus every exception, that the log trims itself once it grows past 40000 characters,
 * and that Logger.log writes to the Android log and not to that buffer. Logger is used only
 * through static calls, so its state carries across tests; the @Before method empties it and
 * widens the debug level before each test.
 */
package com.allemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
    @Before
    public void reset()
    {
        Logger.clearLogs();
        // 0xFFFF keeps DEBUG_OTHER enabled for the trimming test, and a test that wants fewer
        // areas narrows the level itself.
        Logger.setDebugLevel(0xFFFF);
    }

    @Test
    public void keepsMessagesOfEnabledAreasAndAllExceptions()
    {
        Logger.setDebugLevel(Logger.DEBUG_COMMUNICATION);
        Logger.logMessage(Logger.DEBUG_COMMUNICATION, "connected");
        // Dropped, because the level was narrowed to DEBUG_COMMUNICATION; the exception below is
        // kept anyway, as its prefix followed by the exception's message.
        Logger.logMessage(Logger.DEBUG_GUI, "button drawn");
        Logger.logException("while parsing: ", new Exception("bad xml"));

        assertEquals("connected\nwhile parsing: bad xml\n", Logger.getLogs());
        Logger.clearLogs();
        assertEquals("", Logger.getLogs());
    }

    @Test
    public void dropsTheOldestTenThousandCharactersPast40000()
    {
        String line = "x".repeat(999); // 1000 characters with its newline
        for (int i = 0; i < 40; i++)
        {
            Logger.logMessage(Logger.DEBUG_OTHER, line);
        }
        // 40 lines of 999 x's plus a newline make exactly 40000 characters, which is still kept
        // whole.
        assertEquals(40000, Logger.getLogs().length());

        Logger.logMessage(Logger.DEBUG_OTHER, "newest");
        // "newest\n" adds 7 characters for 40007, which is past 40000, so the oldest 10000 go and
        // 30007 remain.
        assertEquals(30007, Logger.getLogs().length());
        assertTrue(Logger.getLogs().endsWith(line + "\nnewest\n"));
    }

    @Test
    public void logGoesToTheAndroidLogOnly()
    {
        Logger.log("to logcat");
        // ShadowLog records android.util.Log calls by tag, which lets the test read what reached
        // logcat.
        assertEquals("to logcat", ShadowLog.getLogsForTag(Logger.TAG_ANONYMOUS).get(0).msg);
        assertFalse(Logger.getLogs().contains("to logcat"));
    }
}
