/*
 * Two lookups shared by all the Xml readers: the text of one field, and a list of elements to loop
 * over.
 */
package com.allemex.data.xml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the library's documents, which are plain: one element per field, such as
 * &lt;station&gt;&lt;callsign&gt;WONE&lt;/callsign&gt;...&lt;/station&gt;.
 */
class XmlElements
{
    // the trimmed text of the first element named tag under parent, or null when there is none
    static String getText(Element parent, String tag)
    {
        // getElementsByTagName searches all descendants in document order, not only direct
        // children, so a same-named element deeper down can be the one found; getTextContent joins
        // all the text beneath it.
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    // the elements named tag under parent, or all its child elements when tag is null
    static Vector<Element> getElements(Element parent, String tag)
    {
        Vector<Element> elements = new Vector<Element>();
        // A null tag takes only direct children, while a named tag matches at any depth.
        // getChildNodes also returns text and comment nodes, which the type check below drops.
        NodeList nodes = tag == null ? parent.getChildNodes() : parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }
}
