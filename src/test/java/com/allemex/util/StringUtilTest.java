/*
 * Pins down StringUtil's small conversions: version strings, a Vector stored as text and read
 * back, spotting binary text, formatting timestamps and HTTP dates, parsing comma-separated
 * colours and swapping characters. Robolectric runs them so that android.graphics.Color works.
 * Each test also feeds null, which gives null, 0 or true depending on the method.
 */
package com.allemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.allemex.io.Connector;

import java.util.Arrays;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest
{
    @Test
    public void versionComesFromTheDigitsOfAppVersion()
    {
        assertEquals("v" + Connector.APP_VERSION.replace(".", ""), StringUtil.getVersionString());
        assertEquals(4, StringUtil.versionStringToInteger("1.2.10"));
        assertEquals(0, StringUtil.versionStringToInteger(null));
    }

    @Test
    public void vectorSurvivesStorageAsText()
    {
        Vector<String> stations = new Vector<String>(Arrays.asList("WONE", "KTWOAAC"));
        // Writing the Vector as text and reading it back must give an equal Vector, with order
        // kept.
        assertEquals(stations, StringUtil.stringToVector(StringUtil.vectorToString(stations)));
        assertNull(StringUtil.stringToVector(null));
    }

    @Test
    public void binaryDataIsNonAsciiOrUnreadable()
    {
        assertFalse(StringUtil.isBinaryData("plain text"));
        // "é" lies outside ASCII, so the text counts as binary, and null counts as binary too.
        assertTrue(StringUtil.isBinaryData("caf\u00e9"));
        assertTrue(StringUtil.isBinaryData(null));
    }

    @Test
    public void timeOfDayAndHttpDateUseTheDefaultZone()
    {
        TimeZone zone = TimeZone.getDefault();
        // Fixing the default zone to UTC makes the expected strings exact; the finally block
        // restores the old zone so that later tests see it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try
        {
            // 45000 seconds is 12.5 hours after midnight UTC, which gives 12:30 PM; 300 seconds is
            // 5 minutes, which is shown as "00:05 AM" with a zero hour and not 12.
            assertEquals("12:30 PM", StringUtil.convertTimeStampToDateFormattedInHourMinute("45000"));
            assertEquals("00:05 AM", StringUtil.convertTimeStampToDateFormattedInHourMinute("300"));
            // An HTTP date is rewritten with milliseconds and a +0000 offset, while text that
            // doesn't parse as one, like the millisecond count below, comes back unchanged.
            assertEquals("1994-11-06T08:49:37.000+0000", StringUtil.StringToDate("Sun, 06 Nov 1994 08:49:37 GMT"));
            assertEquals("1734282000000", StringUtil.StringToDate("1734282000000"));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void colorTextGivesRgbBlackOrZero()
    {
        assertEquals(Color.rgb(20, 20, 40), StringUtil.stringColorToIntColor("20,20,40"));
        // With only two parts the result is Color.BLACK, and null gives 0.
        assertEquals(Color.BLACK, StringUtil.stringColorToIntColor("20, 20"));
        assertEquals(0, StringUtil.stringColorToIntColor(null));
    }

    @Test
    public void replaceAllSwapsEveryCharacter()
    {
        // Every '|' is replaced, not just the first one.
        assertEquals("http://www.radio.test/ads/three.xml",
                StringUtil.replaceAll("http://www.radio.test|ads|three.xml", '|', '/'));
        assertNull(StringUtil.replaceAll(null, '|', '/'));
    }
}
