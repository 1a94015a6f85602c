/*
 * Holds the one text field read from a loading document; it is null when the document has none.
 */
package com.allemex.domain;

// The message an app shows while it loads
public class LoadingMessage
{
    private String mMessage;

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String message)
    {
        this.mMessage = message;
    }
}
