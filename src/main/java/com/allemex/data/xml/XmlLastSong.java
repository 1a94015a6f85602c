/*
 * Reads a now-playing document into LastSong objects, one per song element found at any depth, in
 * the document's order. Time, artist and title stay as text and an absent one is null; no song
 * elements gives an empty vector.
 */
package com.allemex.data.xml;

import com.allemex.domain.LastSong;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// <nowplaying><song><time>seconds</time><artist/><title/></song>...</nowplaying>, most recent first
public class XmlLastSong
{
    public Vector<LastSong> getLastTenSongsConfig(Document document)
    {
        Vector<LastSong> lastSongs = new Vector<LastSong>();
        for (Element element : XmlElements.getElements(document.getDocumentElement(), "song"))
        {
            LastSong lastSong = new LastSong();
            // Kept as the raw text of seconds; formatting is left to whoever displays it.
            lastSong.setTimeStamp(XmlElements.getText(element, "time"));
            lastSong.setArtist(XmlElements.getText(element, "artist"));
            lastSong.setTitle(XmlElements.getText(element, "title"));
            lastSongs.add(lastSong);
        }
        return lastSongs;
    }
}
