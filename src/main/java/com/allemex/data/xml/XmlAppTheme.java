/*
 * Builds an AppTheme from a theme document and stores the name and both colour strings exactly as
 * read. The colour text becomes an int only later, in AppTheme's getters, so a malformed colour is
 * not noticed while parsing.
 */
package com.allemex.data.xml;

import com.allemex.domain.AppTheme;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <theme><name/><background>R,G,B</background><text>R,G,B</text></theme>
public class XmlAppTheme
{
    public AppTheme getApplicationTheme(Document document)
    {
        Element root = document.getDocumentElement();
        AppTheme appTheme = new AppTheme();
        appTheme.setName(XmlElements.getText(root, "name"));
        appTheme.setBackgroundColor(XmlElements.getText(root, "background"));
        appTheme.setTextColor(XmlElements.getText(root, "text"));
        return appTheme;
    }
}
