/*
 * Wraps a never-null vector of stations that starts empty and is appended to through
 * getRadioStations.
 */
package com.allemex.domain;

import java.util.Vector;

// The stations of an app, in the order of the stations list
public class RadioStationsList
{
    private Vector<RadioStation> mRadioStations = new Vector<RadioStation>();

    public Vector<RadioStation> getRadioStations()
    {
        return mRadioStations;
    }
}
