/*
 * Plain holder for one played song, filled from a now-playing document; every field keeps the text
 * as read and is null when its element is absent.
 */
package com.allemex.domain;

// A song a station played; the time stamp is in seconds
public class LastSong
{
    private String mArtist;
    private String mTitle;
    private String mTimeStamp;

    public String getArtist()
    {
        return mArtist;
    }

    public void setArtist(String artist)
    {
        this.mArtist = artist;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public String getTimeStamp()
    {
        // Seconds as text, such as "1765802400"; it is never converted here.
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.mTimeStamp = timeStamp;
    }
}
