/*
 * Turns an RSS document into RssFeedsItem objects, one per item element anywhere under the root,
 * in document order, with each field null when absent.
 */
package com.allemex.data.xml;

import com.allemex.domain.RssFeedsItem;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <rss><channel><item><title/><link/><thumbnail>image url</thumbnail></item>...</channel></rss>
public class XmlRssFeedsItem
{
    public Vector<RssFeedsItem> getRssFeedsConfig(Document document)
    {
        Vector<RssFeedsItem> rssFeedsItems = new Vector<RssFeedsItem>();
        for (Element element : XmlElements.getElements(document.getDocumentElement(), "item"))
        {
            RssFeedsItem rssFeedsItem = new RssFeedsItem();
            rssFeedsItem.setTitle(XmlElements.getText(element, "title"));
            rssFeedsItem.setLink(XmlElements.getText(element, "link"));
            // Only the url is stored here; the thumbnail bitmap stays null until a later fetch
            // sets it.
            rssFeedsItem.setThumbnailUrl(XmlElements.getText(element, "thumbnail"));
            rssFeedsItems.add(rssFeedsItem);
        }
        return rssFeedsItems;
    }
}
