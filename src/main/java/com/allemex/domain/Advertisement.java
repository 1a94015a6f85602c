/*
 * Holds one ad: the two urls the ad parsers set, and the decoded image, which stays null until set
 * and remains null when the image fetch fails.
 */
package com.allemex.domain;

import android.graphics.Bitmap;

// A station's ad: the image to show, fetched from its link, and where a click leads
public class Advertisement
{
    private String mImageLink;
    private String mLink;
    private Bitmap mImage;

    public String getImageLink()
    {
        return mImageLink;
    }

    public void setImageLink(String imageLink)
    {
        this.mImageLink = imageLink;
    }

    public String getLink()
    {
        return mLink;
    }

    public void setLink(String link)
    {
        this.mLink = link;
    }

    public Bitmap getImage()
    {
        return mImage;
    }

    public void setImage(Bitmap image)
    {
        this.mImage = image;
    }
}
