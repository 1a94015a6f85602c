/*
 * Wraps the text of the first message element under the root in a LoadingMessage; the message is
 * null when the document has none.
 */
package com.allemex.data.xml;

import com.allemex.domain.LoadingMessage;

import org.w3c.dom.Document;

// <loading><message>...</message></loading>
public class XmlLoadingMessage
{
    public LoadingMessage getAppLoadingMessage(Document document)
    {
        LoadingMessage loadingMessage = new LoadingMessage();
        loadingMessage.setMessage(XmlElements.getText(document.getDocumentElement(), "message"));
        return loadingMessage;
    }
}
