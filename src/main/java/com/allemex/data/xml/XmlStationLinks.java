/*
 * Puts every direct child element of the root into the station's link table, keyed by its tag name
 * and valued by its trimmed text.
 */
package com.allemex.data.xml;

import com.allemex.domain.StationLinks;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <links><website>url</website><facebook>url</facebook>...</links>: each element a link by its name
public class XmlStationLinks
{
    public StationLinks getStationLinksConf(Document document)
    {
        StationLinks stationLinks = new StationLinks();
        for (Element element : XmlElements.getElements(document.getDocumentElement(), null))
        {
            // Hashtable.put replaces an earlier value, so when two elements share a name the later
            // one wins.
            stationLinks.getLinks().put(element.getTagName(), element.getTextContent().trim());
        }
        return stationLinks;
    }
}
