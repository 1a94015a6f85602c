/*
 * Reads a provisioning document in two steps: first the status into this reader's own field, then
 * each server url, in order, into a new list.
 */
package com.allemex.data.xml;

import com.allemex.domain.RadioStationServersList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <provisioning><status>200</status><server>stream url</server>...</provisioning>
public class XmlStationMount
{
    /**
     * Zero until getServersListConfig has run; a reader reused across documents keeps only the
     * last status.
     */
    private int mStatusCode;

    public RadioStationServersList getServersListConfig(Document document)
    {
        Element root = document.getDocumentElement();
        // Parsed before the servers, so a missing or non-numeric status throws
        // NumberFormatException and no list is returned.
        mStatusCode = Integer.parseInt(XmlElements.getText(root, "status"));
        RadioStationServersList serversList = new RadioStationServersList();
        for (Element element : XmlElements.getElements(root, "server"))
        {
            serversList.getServers().add(element.getTextContent().trim());
        }
        return serversList;
    }

    // the status of the last document read: 200 when the call sign was provisioned
    public int getStatusCode()
    {
        return mStatusCode;
    }
}
