/*
 * Holds one feed item's text fields as parsed, plus the thumbnail bitmap that a later fetch sets.
 */
package com.allemex.domain;

import android.graphics.Bitmap;

// An item of a station's RSS feed, with its thumbnail once fetched
public class RssFeedsItem
{
    private String mTitle;
    private String mLink;
    private String mThumbnailUrl;
    /**
     * Null until set; it stays null when the thumbnail can't be fetched, which
     * ConnectionManagerTest checks for one item.
     */
    private Bitmap mThumbnailImage;

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public String getLink()
    {
        return mLink;
    }

    public void setLink(String link)
    {
        this.mLink = link;
    }

    public String getThumbnailUrl()
    {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public Bitmap getThumbnailImage()
    {
        return mThumbnailImage;
    }

    public void setThumbnailImage(Bitmap thumbnailImage)
    {
        this.mThumbnailImage = thumbnailImage;
    }
}
