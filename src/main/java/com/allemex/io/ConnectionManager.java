/*
 * Fetches app configuration and radio station data over the network on background threads and
 * reports each result to one ConnectionListener. Each request method stores its inputs and a
 * command code on the one shared instance, and then start() clones that instance and runs run() on
 * a new thread. run() switches on the command, gets a DOM Document from Connector, turns it into a
 * domain object with an Xml* parser, stores the result on the RadioStation where there is one, and
 * calls the listener. Call setConnectionListener before any request, because run() calls the
 * listener without a null check. provisionRadioStation does the command-12 provisioning
 * synchronously on the calling thread.
 */
package com.allemex.io;

import android.graphics.Bitmap;
import android.util.Log;

import com.allemex.data.xml.XmlAdvertisement;
import com.allemex.data.xml.XmlAppTheme;
import com.allemex.data.xml.XmlLastSong;
import com.allemex.data.xml.XmlLoadingMessage;
import com.allemex.data.xml.XmlRssFeedsItem;
import com.allemex.data.xml.XmlStationLinks;
import com.allemex.data.xml.XmlStationMount;
import com.allemex.data.xml.XmlStationsList;
import com.allemex.data.xml.XmlThemeContentList;
import com.allemex.domain.Advertisement;
import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationServersList;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.RssFeedsItem;
import com.allemex.domain.StationLinks;
import com.allemex.domain.ThemeList;
import com.allemex.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * A singleton that implements Cloneable so that start() can give each thread its own snapshot of
 * the request fields.
 */
public class ConnectionManager implements Runnable, Cloneable
{
    private final static String LOG_TAG = "ConnectionManager";
    
    /**
     * The shared instance, created on the first getInstance call.
     */
    private static ConnectionManager manager;
    /**
     * The last request thread started. start() clears it before cloning, so a running copy always
     * holds null here.
     */
    private Thread mMostRecent;
    /**
     * Selects the branch in run(). Requests set 10 to 13, 15 and 17 to 22. Codes 14 and 15 have no
     * case in run() and reach default.
     */
    public int mCommand;
    /**
     * Each URL field below feeds exactly one command and is read only by the clone made when that
     * command starts.
     */
    private String mLoadingMsgUrl;
    private String mStationsListUrl;
    private String mAdUrl;
    /**
     * A prefix to which command 18 appends the cleaned call sign.
     */
    private String mStationLinksUrl;
    /**
     * When not null, command 18 uses this value in place of the station's call sign.
     */
    private String mPlayerWebAdminConfig;
    private String mThemeListUrl;
    private String mAppThemeUrl;
    /**
     * Clone copies are shallow, so every command writes its results onto the caller's own
     * RadioStation object.
     */
    private RadioStation mRadioStation;
    
    private ConnectionListener mConnectionListener;
    
    // Private constructor prevents instantiation from other classes
    private ConnectionManager() 
    {
    }

    /**
     * Lazily creates the shared instance under the class lock.
     */
    private static class ConnectionManagerFactory
    {
        /**
         * Being static synchronized, this locks the nested factory class, so two threads that call
         * it first can't both see null and make two instances.
         */
        public static synchronized ConnectionManager getUniqueInstance()
        {
            if (manager == null)
            {
                manager = new ConnectionManager();
            }
            return manager;
        }

    }

    /**
     * Always returns the same instance, so every caller shares its request fields and its
     * listener.
     */
    public static ConnectionManager getInstance() 
    {
        return ConnectionManagerFactory.getUniqueInstance();
    }
    
    
    // request to get APP loading Message XML Configuration
    public synchronized void requestLoadingMessage(String url)
    {
        // Every request stores its inputs in fields of the one shared instance, under its lock, before
        // calling start(), which hands run() a copy of them on the new thread.
        mLoadingMsgUrl = url;
        // 10 selects the loading-message branch in run(); each request method below pairs its
        // fields with one such code.
        mCommand = 10;
        start();
    }
    
    // request to get Themes Content XML Configuration
    public synchronized void requestThemeContentList(String themeListUrl)
    {
        mThemeListUrl = themeListUrl;
        mCommand = 17;
        start();
    }
    
    // request to get Stations List Content XML Configuration
    public synchronized void requestStationsListContent(String stationListUrl)
    {
        mStationsListUrl = stationListUrl;
        mCommand = 11;    
        start();
    }
    
    // request to get Radio Station Servers list - provisioning
    public synchronized void requestStationServersList(RadioStation radioStation)
    {
        // Command 12 calls the listener only on failure; on success it just sets the servers list
        // on this station.
        mRadioStation = radioStation;
        mCommand = 12;        
        start();
    }
    
    // request to get Radio Station Ad data
    public synchronized void requestStationAdvertisement(RadioStation radioStation, String adUrl)
    {
        mRadioStation = radioStation;
        mAdUrl = adUrl;
        mCommand = 13;        
        start();
    }
    
    // request to get validated AD url
    public synchronized void requestAdUrlValidation(RadioStation radioStation)
    {
        // run() has no case 15, so this thread reaches default and ends without calling the
        // listener.
        mRadioStation = radioStation;
        mCommand = 15;        
        start();
    }
    
    // request to get RadioStation links
    public void requestRadioStationLinks(RadioStation radioStation, String stationLinksUrl)
    {
        // A null admin config makes command 18 build the links URL from the station's own call
        // sign.
        requestRadioStationLinks(radioStation, stationLinksUrl, null);
    }
    
    // request to get RadioStation links
    public synchronized void requestRadioStationLinks(RadioStation radioStation, String stationLinksUrl, String playerWebAdminConfig)
    {
        mRadioStation = radioStation;
        mStationLinksUrl = stationLinksUrl;
        // This is set even when null, so a value from an earlier links request does not carry
        // over.
        mPlayerWebAdminConfig = playerWebAdminConfig;
        mCommand = 18;        
        start();
    }
    
    // request to get RadioStation last ten songs
    public synchronized void requestLastTenSongs(RadioStation radioStation)
    {
        mRadioStation = radioStation;
        mCommand = 19;        
        start();
    }
    
    // request to get RadioStation RSS feeds
    public synchronized void requestRadioStationRssFeeds(RadioStation radioStation)
    {
        mRadioStation = radioStation;
        mCommand = 20;        
        start();
    }
    
    // request to get RadioStation currently playing song
    public synchronized void requestCurrentSong(RadioStation radioStation)
    {
        mRadioStation = radioStation;
        // 21 asks for one now-playing entry, where command 19 asks for ten.
        mCommand = 21;
        start();
    }
    
    // request to get application theme
    public synchronized void requestAppTheme(String appThemeUrl)
    {
        mAppThemeUrl = appThemeUrl;
        mCommand = 22;        
        start();
    }
    
    // starts a request with a command that run() does not handle; the url is ignored
    public synchronized void requestWebConnection(String webUrl)
    {
        mCommand = 14; 
        start();
    }
    
    
    /**
     * this is the main response communication methods for receiving data 
     * from webs/API and pass it back to Listener as full objects
     */
    @Override
    public void run() 
    {   
        // Runs on the cloned instance inside the thread made by start(), so every listener
        // callback below runs on that background thread.
        switch (mCommand) 
        {
            case 10:  

                try 
                {
                    // Connection and parsing share one expression, so a failure in either reaches
                    // the catch, and the success callback is skipped.
                    LoadingMessage loadingMessage =  (new XmlLoadingMessage()).getAppLoadingMessage(Connector.connectionRequest(mLoadingMsgUrl));                    
                    getConnectionListener().loadingMessageReceived(loadingMessage);                             
                } 
                catch (Exception e) 
                {
                    // Passing mCommand lets the listener tell which request failed.
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_LOADING_MSG exception: " + String.valueOf(e));
                }
                
                break;
                
            case 11:
                
                // It stays null on failure, so the listener gets handleException and then
                // radioStationsReceived(null), and must accept null.
                RadioStationsList radioStationsList = null;
                try 
                {
                    XmlStationsList xmlStationsList = new XmlStationsList();
                    radioStationsList = xmlStationsList.getStationsListConfig(Connector.connectionRequest(mStationsListUrl));
                } 
                catch (Exception e) 
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_STATIONS_LIST exception: " + String.valueOf(e));
                }
                
                // return the result back to the listeners 
                getConnectionListener().radioStationsReceived(radioStationsList);
                break;

            case 12:
                
                try 
                {
                    // format the request
                    XmlStationMount xmlStationMount = new XmlStationMount();
                    // The call sign is joined into the query as is; a null call sign gives
                    // "callsign=null".
                    String pars = "callsign=" + mRadioStation.getCallSign();
                    RadioStationServersList serversList = xmlStationMount.getServersListConfig(Connector.connectionRequest("http://provisioning.streamtheworld.com/player/livestream?version=1.2&" + pars));
                    
                    // Only status 200 stores the servers list. Any other code reports an error
                    // under command 12 and leaves the station's servers as they were.
                    if(xmlStationMount.getStatusCode() == 200)
                    {   
                        mRadioStation.setRadioStationServers(serversList);
                    }
                    else
                    {
                        getConnectionListener().handleException(new Exception("Unable to provision this station"), 12);
                    }                    
                } 
                catch (Exception e) 
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_SERVERS_LIST exception: " + String.valueOf(e));
                }
                
                break;
                
            case 13:
                
                try 
                {
                    Advertisement ad = null;
                    
                    // indexOf > 0 needs ".json" after the first character. For example
                    // "ads/x.json" takes the JSON path, but ".json" alone falls through to the XML
                    // path.
                    if((mRadioStation.getAd() != null) && (mRadioStation.getAd().indexOf(".json") > 0))
                    {
                        long ts = System.currentTimeMillis();
                        // Appends an AG_LT query parameter built from the current time in
                        // milliseconds through StringUtil.StringToDate.
                        ad = Connector.getJsonAdvertisement(mRadioStation.getAd() +"?AG_LT="+ StringUtil.StringToDate(String.valueOf(ts)));
                    }
                    else
                    {
                        Document adDoc = null;
                        if((mRadioStation.getAd() != null) && (mRadioStation.getAd().indexOf("http://") >= 0))
                        {
                            String validatedUrl = mRadioStation.getAd().trim();
                            validatedUrl = StringUtil.replaceAll(validatedUrl, '|', '/');
                            
                            adDoc = Connector.connectionRequest(validatedUrl);
                        }
                        else
                        {
                            // A relative ad value is joined onto mAdUrl. If getAd() is null, Java
                            // string joining appends the text "null".
                            adDoc = Connector.connectionRequest(mAdUrl + mRadioStation.getAd());
                        }
                        
                        XmlAdvertisement xmlAd = new XmlAdvertisement();
                        ad = xmlAd.getAdvertisement(adDoc);
                    }
                    
                    
                    // The image is fetched only when the parsed ad names one. A null ad is still
                    // stored, and the listener is still called.
                    if((ad != null) && (ad.getImageLink() != null))
                    {
                        ad.setImage(Connector.requestServerImage(ad.getImageLink()));
                    }
                    
                    // The ad is stored on the station before the callback, so the listener reads
                    // it from the station it is given.
                    mRadioStation.setAdvertisement(ad);                    
                    getConnectionListener().radioStationAdvertisementReceived(mRadioStation);
                } 
                catch (IOException e) 
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_ADVERTISEMENT ioexception: " + String.valueOf(e));
                }
                catch (Exception e) 
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_ADVERTISEMENT exception: " + String.valueOf(e));
                }
                
                break;
                
            case 22:
                
                // As in command 11, a failure gives handleException and then
                // appThemeReceived(null).
                AppTheme appTheme = null;
                try 
                {
                    XmlAppTheme xmlAppTheme = new XmlAppTheme();
                    appTheme = xmlAppTheme.getApplicationTheme(Connector.connectionRequest(mAppThemeUrl));
                } 
                catch (Exception e) 
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_APP_THEME exception: " + String.valueOf(e));
                }
                
                // return the result back to the listeners 
                getConnectionListener().appThemeReceived(appTheme);
                break;
 
                
            case 17:
                
                ThemeList themesList = null;
                try 
                {
                    XmlThemeContentList xmlThemeList = new XmlThemeContentList();
                    // The success callback is inside the try, so on failure the listener hears
                    // only handleException, unlike commands 11 and 22.
                    themesList = xmlThemeList.getThemeListConfig(Connector.connectionRequest(mThemeListUrl));
                    
                    // return the result back to the listeners 
                    getConnectionListener().themeContentListReceived(themesList);
                } 
                catch (Exception e) 
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_THEMES_LIST exception: " + String.valueOf(e));
                }
                
                break;
 
                
            case 18:
                
                try 
                {
                    // The admin config, when present, replaces the call sign as the source for the
                    // links URL.
                    String linksCallSign = mPlayerWebAdminConfig == null ? mRadioStation.getCallSign() : mPlayerWebAdminConfig;
                    if(linksCallSign != null) // remove AAC or MP3 to have a valid call sign for the station url 
                    {
                        linksCallSign = linksCallSign.toUpperCase();
                        // Strips a trailing format suffix: "abcdmp3" becomes "ABCDMP3" and then
                        // "ABCD". Upper-casing first makes the check case-insensitive.
                        if(linksCallSign.endsWith("AAC") || linksCallSign.endsWith("MP3"))
                        {
                            linksCallSign = linksCallSign.substring(0, linksCallSign.length() - 3);
                        }
                    }
                    
                    XmlStationLinks xmlStationLinks = new XmlStationLinks();
                    // A null call sign is appended as the text "null".
                    StationLinks stationLinks = xmlStationLinks.getStationLinksConf(Connector.connectionRequest(this.mStationLinksUrl+linksCallSign)); 
                    
                    mRadioStation.setStationLinks(stationLinks);                    
                    getConnectionListener().radioStationLinksReceived(mRadioStation);
                } 
                catch(IOException e)  // no available links for this station
                {
                    // Only an IOException is reported as an error. Other failures fall to the next
                    // catch, which hands the station back with its links unchanged.
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_STATION_LINKS IOException: " + String.valueOf(e));
                }
                catch (Exception e) 
                {
                    // The listener gets the station as if the request had succeeded, with whatever
                    // links it already had.
                    getConnectionListener().radioStationLinksReceived(mRadioStation);
                    Log.e(LOG_TAG, "CMD_STATION_LINKS exception: " + String.valueOf(e));
                }
                
                break;
                
            case 19:
                
                try 
                {
                    String lastTenSongsUrl = null;

                    String songsCallSign = mRadioStation.getCallSign();
                    if(songsCallSign != null) // add AAC to have a valid mount name 
                    {
                        songsCallSign = songsCallSign.toUpperCase();
                        // Appends "AAC" unless the name already ends in AAC, MP3 or 2: "abcd"
                        // becomes "ABCDAAC", while "abcd2" stays "ABCD2".
                        if(!(songsCallSign.endsWith("AAC") || songsCallSign.endsWith("MP3") || songsCallSign.endsWith("2"))) 
                        {
                            songsCallSign += "AAC";
                        }
                    }
                    
                    lastTenSongsUrl = "http://publicapi.streamtheworld.com/public/nowplaying?mountName="+songsCallSign+"&numberToFetch=10&eventType=track";
                    
                    XmlLastSong xmlLastSong = new XmlLastSong();
                    Vector<LastSong> lastSong = xmlLastSong.getLastTenSongsConfig(Connector.connectionRequest(lastTenSongsUrl)); 
                    
                    // The parsed vector replaces the station's list, even when it is empty.
                    mRadioStation.setLastTenSongs(lastSong);
                    getConnectionListener().radioStationLastTenSongsReceived(mRadioStation);
                } 
                catch(IOException e)
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_LAST10SONGS IOException: " + String.valueOf(e));
                }
                catch (Exception e) 
                {
                    getConnectionListener().radioStationLastTenSongsReceived(mRadioStation);
                    Log.e(LOG_TAG, "CMD_LAST10SONGS exception: " + String.valueOf(e));
                }
                    
                break;
                
            case 20:
                    
                try 
                {
                    // A null or bad feed URL fails inside the try and reaches one of the catches
                    // below.
                    String rssFeedUrl = mRadioStation.getRssFeeds();
                    Document rssXmlDocument = Connector.connectionRequest(rssFeedUrl);
                    XmlRssFeedsItem xmlRssFeedsItem = new XmlRssFeedsItem();
                    Vector<RssFeedsItem> rssFeedsItems = xmlRssFeedsItem.getRssFeedsConfig(rssXmlDocument);
                    
                    // download thumb nail image for each RssFeed Item
                    Bitmap bmp;
                    // Null items and items with no thumbnail URL are skipped. If an image download
                    // returns null, that item's thumbnail stays unset, and the loop goes on.
                    for (RssFeedsItem rssFeedsItem : rssFeedsItems) 
                    {
                        if(rssFeedsItem != null && rssFeedsItem.getThumbnailUrl() != null)
                        {
                            bmp = Connector.requestServerImage(rssFeedsItem.getThumbnailUrl());
                            if(bmp != null)
                            {
                                rssFeedsItem.setThumbnailImage(bmp);
                            }
                        }
                    }
                    
                    // store the rss feeds items on the station
                    mRadioStation.setRssFeedsItems(rssFeedsItems);
                    getConnectionListener().radioStationRssFeedsReceived(mRadioStation);
                } 
                catch(IOException e)
                {
                    getConnectionListener().handleException(e, mCommand);
                    Log.e(LOG_TAG, "CMD_RSS_FEEDS IOException: " + String.valueOf(e));
                }
                catch (Exception e) 
                {
                    // On a non-IO failure the station's items are cleared to null before the
                    // callback, so the listener cannot tell this from a feed with no items.
                    mRadioStation.setRssFeedsItems(null);
                    getConnectionListener().radioStationRssFeedsReceived(mRadioStation);
                    Log.e(LOG_TAG, "CMD_RSS_FEEDS exception: " + String.valueOf(e));
                }
                    
                break;
                
            case 21:
                
                try 
                {
                    String currentSongUrl = null; 

                    String songsCallSign = mRadioStation.getCallSign();
                    if(songsCallSign != null) // add AAC to have a valid mount name 
                    {
                        songsCallSign = songsCallSign.toUpperCase();
                        if(!(songsCallSign.endsWith("AAC") || songsCallSign.endsWith("MP3") || songsCallSign.endsWith("2"))) 
                        {
                            songsCallSign += "AAC";
                        }
                    }
                    
                    currentSongUrl = "http://publicapi.streamtheworld.com/public/nowplaying?mountName="+songsCallSign+"&numberToFetch=1&eventType=track";
                    
                    XmlLastSong xmlLastSong = new XmlLastSong();
                    Vector<LastSong> lastSongs = xmlLastSong.getLastTenSongsConfig(Connector.connectionRequest(currentSongUrl));
                    
                    // An empty result leaves the station's previous current song in place.
                    if(lastSongs.size() > 0)
                    {
                        mRadioStation.setCurrentSong(lastSongs.get(0));
                    }
                    getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
                } 
                catch(IOException e)
                {
                    // A failure here is not sent to handleException; the listener just gets the
                    // station unchanged.
                    if(mRadioStation != null)
                    {
                        getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
                        Log.e(LOG_TAG, "CMD_CURRENT_SONG IOException: " + String.valueOf(e));
                    }
                }
                catch (Exception e) 
                {
                    // As in the IOException catch, the failure reaches the listener only as an
                    // unchanged station.
                    getConnectionListener().radioStationCurrentSongReceived(mRadioStation);
                    Log.e(LOG_TAG, "CMD_CURRENT_SONG exception: " + String.valueOf(e));
                }
                
                break;

            // Commands 14 and 15 land here, so those threads end without any callback.
            default:
                break;

        }
    }
    
    /**
     * Provisions the given station synchronously on the calling thread
     * and stores the provisioning status code and servers list on it.
     */
    public void provisionRadioStation(RadioStation radioStation)
    {
        // Blocks the calling thread for the whole network request and parse.
        try 
        {
            // format the request
            String callSign = radioStation.getCallSign();
            XmlStationMount xmlStationMount = new XmlStationMount();
            String pars = "callsign=" + callSign;
            RadioStationServersList serversList = xmlStationMount.getServersListConfig(Connector.connectionRequest("http://provisioning.streamtheworld.com/player/livestream?version=1.2&" + pars));

            // The status code is stored before the check, so the caller can read it on the station
            // whether or not provisioning succeeded.
            radioStation.setProvisioningStatusCode(xmlStationMount.getStatusCode());
            
            if(xmlStationMount.getStatusCode() == 200)
            {   
                radioStation.setRadioStationServers(serversList);
            }
            else
            {
                // Reports under command 12, so the listener cannot tell this from an asynchronous
                // provisioning request.
                getConnectionListener().handleException(new Exception("Unable to provision this station"), 12);
            }                    
        }
        catch (IOException e) 
        {
            getConnectionListener().handleException(e, 12);
            Log.e(LOG_TAG, "provisionRadioStation Exception: " + String.valueOf(e));
        }
        catch (Exception e) 
        {
            getConnectionListener().handleException(e, 12);
            Log.e(LOG_TAG, "provisionRadioStation Exception: " + String.valueOf(e));
        }
    }
    
    /**
     * Synchronized so that two requests cannot swap mMostRecent at the same moment; the new thread
     * runs a copy of this instance, so the next request's fields can't change what it reads.
     */
    public synchronized void start() 
    {
        // forget the previous request thread before starting a new one
        cancel();
        
        // create a new thread running a copy of this shared instance
        try
        {
            // The clone is made under this lock, so it holds exactly the fields that the calling
            // request method just set.
            mMostRecent = new Thread((ConnectionManager) clone());
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so clone() does not throw here.
            throw new AssertionError(e);
        }
        
        // call the run function of this current class
        mMostRecent.start();
    }

    /**
     * Clears only the tracked thread reference; a request already running still runs to its
     * callback.
     */
    public void stop() 
    {
        cancel();
    }

    private void cancel() 
    {
        // drop the reference to the last request thread; the thread itself is not interrupted
        if (mMostRecent != null)
        {
            mMostRecent = null;
        }
    }
    
    /**
     * Returns the station from the most recent request that set one, which may be one whose thread
     * is still running.
     */
    public RadioStation getRadioStation() 
    {
        return mRadioStation;
    }

    public void setRadioStation(RadioStation radioStation) 
    {
        this.mRadioStation = radioStation;
    }

    /**
     * Each clone copies this reference when it starts, so a later change affects only requests
     * started after it.
     */
    public void setConnectionListener(ConnectionListener connectionListener) 
    {
        this.mConnectionListener = connectionListener;
    }

    public ConnectionListener getConnectionListener() 
    {
        return mConnectionListener;
    }

}
