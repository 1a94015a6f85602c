/*
 * Turns an ad document into an Advertisement by copying the image and link texts. A missing
 * element leaves that field null, and the image bitmap is never set here.
 */
package com.allemex.data.xml;

import com.allemex.domain.Advertisement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <ad><image>image url</image><link>click url</link></ad>; both optional
public class XmlAdvertisement
{
    public Advertisement getAdvertisement(Document document)
    {
        Element root = document.getDocumentElement();
        Advertisement ad = new Advertisement();
        ad.setImageLink(XmlElements.getText(root, "image"));
        ad.setLink(XmlElements.getText(root, "link"));
        return ad;
    }
}
