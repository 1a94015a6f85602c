/*
 * Keeps a theme's name and both of its colours as the text read from the document.
 */
package com.allemex.domain;

import com.allemex.util.StringUtil;

// An app theme; its colours come as "R,G,B" text
public class AppTheme
{
    private String mName;
    private String mBackgroundColor;
    private String mTextColor;

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        this.mName = name;
    }

    public int getBackgroundColor()
    {
        // Converted from the stored text on every call rather than cached, so a later
        // setBackgroundColor shows up at once; getTextColor works the same way.
        return StringUtil.stringColorToIntColor(mBackgroundColor);
    }

    public void setBackgroundColor(String backgroundColor)
    {
        this.mBackgroundColor = backgroundColor;
    }

    public int getTextColor()
    {
        return StringUtil.stringColorToIntColor(mTextColor);
    }

    public void setTextColor(String textColor)
    {
        this.mTextColor = textColor;
    }
}
