/*
 * Wraps a never-null table that XmlStationLinks fills; a Hashtable accepts no null keys or values.
 */
package com.allemex.domain;

import java.util.Hashtable;

// A station's links by name ("website", "facebook", ...)
public class StationLinks
{
    private Hashtable<String, String> mLinks = new Hashtable<String, String>();

    public Hashtable<String, String> getLinks()
    {
        return mLinks;
    }
}
