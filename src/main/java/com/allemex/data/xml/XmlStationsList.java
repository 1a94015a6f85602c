/*
 * Builds the station list from a stations document, one RadioStation per station element in
 * document order. It fills only the four text fields; every other RadioStation field stays unset
 * until a later request fills it.
 */
package com.allemex.data.xml;

import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <stations><station><callsign/><name/><ad/><rss/></station>...</stations>; ad and rss are optional
public class XmlStationsList
{
    public RadioStationsList getStationsListConfig(Document document)
    {
        RadioStationsList radioStationsList = new RadioStationsList();
        for (Element element : XmlElements.getElements(document.getDocumentElement(), "station"))
        {
            RadioStation radioStation = new RadioStation();
            radioStation.setCallSign(XmlElements.getText(element, "callsign"));
            radioStation.setName(XmlElements.getText(element, "name"));
            // getText searches descendants, so the first ad element anywhere inside this station
            // is used; when absent the value is null, as for rss.
            radioStation.setAd(XmlElements.getText(element, "ad"));
            radioStation.setRssFeeds(XmlElements.getText(element, "rss"));
            radioStationsList.getRadioStations().add(radioStation);
        }
        return radioStationsList;
    }
}
