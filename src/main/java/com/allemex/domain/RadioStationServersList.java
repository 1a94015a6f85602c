/*
 * Wraps a vector that is never null and starts empty; readers append urls to it through
 * getServers.
 */
package com.allemex.domain;

import java.util.Vector;

// The stream urls that provisioning gives a station, the preferred one first
public class RadioStationServersList
{
    private Vector<String> mServers = new Vector<String>();

    public Vector<String> getServers()
    {
        return mServers;
    }
}
