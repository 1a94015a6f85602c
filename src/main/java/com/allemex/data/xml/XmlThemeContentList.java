/*
 * Collects the trimmed text of each theme element, in document order, as theme urls; each url can
 * then be fetched as its own theme document.
 */
package com.allemex.data.xml;

import com.allemex.domain.ThemeList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <themes><theme>app theme url</theme>...</themes>
public class XmlThemeContentList
{
    public ThemeList getThemeListConfig(Document document)
    {
        ThemeList themeList = new ThemeList();
        for (Element element : XmlElements.getElements(document.getDocumentElement(), "theme"))
        {
            themeList.getThemeUrls().add(element.getTextContent().trim());
        }
        return themeList;
    }
}
