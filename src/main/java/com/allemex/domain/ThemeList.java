/*
 * Wraps a never-null vector of urls, empty until XmlThemeContentList appends to it.
 */
package com.allemex.domain;

import java.util.Vector;

// The urls of the app themes a user can choose from
public class ThemeList
{
    private Vector<String> mThemeUrls = new Vector<String>();

    public Vector<String> getThemeUrls()
    {
        return mThemeUrls;
    }
}
