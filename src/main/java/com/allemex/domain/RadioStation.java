/*
 * Holds the station's four parsed fields and, beside them, result slots that later requests fill
 * in. Every slot starts null, and the status starts at 0, until its request stores something.
 * ConnectionManagerTest shows failed ad and links requests leaving their slots as they were, so
 * callers check for null before use.
 */
package com.allemex.domain;

import java.util.Vector;

/**
 * A station of the stations list: its call sign, name, ad value (a file name under the caller's ad url,
 * an http:// url with '|' for '/', or the url of a .json ad) and RSS feed url; the requests of
 * ConnectionManager store their results on it.
 */
public class RadioStation
{
    private String mCallSign;
    private String mName;
    /**
     * Kept exactly as read; only the ad request interprets which form the value takes.
     */
    private String mAd;
    private String mRssFeeds;
    /**
     * Null until provisioning returns servers; ConnectionManagerTest expects it to stay null after
     * a 404 status.
     */
    private RadioStationServersList mRadioStationServers;
    /**
     * 0 until provisioning has run, then the status from the provisioning document, such as 200 or
     * 404.
     */
    private int mProvisioningStatusCode;
    /**
     * Set by the ad request; the ad's image may still be null when the image could not be fetched.
     */
    private Advertisement mAdvertisement;
    private StationLinks mStationLinks;
    /**
     * Despite the name, it holds however many song elements the document had;
     * ConnectionManagerTest sees 2 for one station and 10 for another.
     */
    private Vector<LastSong> mLastTenSongs;
    /**
     * Can stay null after its request: a station with no known song still gets its callback, with
     * this left null.
     */
    private LastSong mCurrentSong;
    /**
     * Set by the RSS request with its thumbnails already fetched where possible.
     */
    private Vector<RssFeedsItem> mRssFeedsItems;

    public String getCallSign()
    {
        return mCallSign;
    }

    public void setCallSign(String callSign)
    {
        this.mCallSign = callSign;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public String getAd()
    {
        return mAd;
    }

    public void setAd(String ad)
    {
        this.mAd = ad;
    }

    public String getRssFeeds()
    {
        return mRssFeeds;
    }

    public void setRssFeeds(String rssFeeds)
    {
        this.mRssFeeds = rssFeeds;
    }

    public RadioStationServersList getRadioStationServers()
    {
        return mRadioStationServers;
    }

    public void setRadioStationServers(RadioStationServersList radioStationServers)
    {
        this.mRadioStationServers = radioStationServers;
    }

    public int getProvisioningStatusCode()
    {
        return mProvisioningStatusCode;
    }

    public void setProvisioningStatusCode(int provisioningStatusCode)
    {
        this.mProvisioningStatusCode = provisioningStatusCode;
    }

    public Advertisement getAdvertisement()
    {
        return mAdvertisement;
    }

    public void setAdvertisement(Advertisement advertisement)
    {
        this.mAdvertisement = advertisement;
    }

    public StationLinks getStationLinks()
    {
        return mStationLinks;
    }

    public void setStationLinks(StationLinks stationLinks)
    {
        this.mStationLinks = stationLinks;
    }

    public Vector<LastSong> getLastTenSongs()
    {
        return mLastTenSongs;
    }

    public void setLastTenSongs(Vector<LastSong> lastTenSongs)
    {
        this.mLastTenSongs = lastTenSongs;
    }

    public LastSong getCurrentSong()
    {
        return mCurrentSong;
    }

    public void setCurrentSong(LastSong currentSong)
    {
        this.mCurrentSong = currentSong;
    }

    public Vector<RssFeedsItem> getRssFeedsItems()
    {
        return mRssFeedsItems;
    }

    public void setRssFeedsItems(Vector<RssFeedsItem> rssFeedsItems)
    {
        this.mRssFeedsItems = rssFeedsItems;
    }
}
