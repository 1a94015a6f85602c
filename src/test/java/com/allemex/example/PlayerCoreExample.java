/*
 * Runs the whole client flow once, in the order an app would: loading message, station list, theme
 * list, first theme, then provisioning and four requests per station, and finally playing the
 * first stream found. Answers arrive on request threads through the listener methods, each of
 * which prints its result and releases one permit of received. run blocks in await after each
 * request, so exactly one permit matches each request. The fields stations and themes are written
 * by callbacks and read afterwards by run; the semaphore's release and acquire make those writes
 * visible to it.
 */
package com.allemex.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.RssFeedsItem;
import com.allemex.domain.ThemeList;
import com.allemex.io.ConnectionListener;
import com.allemex.io.ConnectionManager;
import com.allemex.util.StringUtil;
import com.wellevel.media.IMediaPlayer;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the app's part: asks the library for everything an app shows and prints each result as it
 * arrives, waiting for it before the next request so that the output reads in order. Runs under
 * Robolectric, Android's host here, against stubs/StubServer.java; see the README for the commands.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerCoreExample implements ConnectionListener
{
    /**
     * Indexed by the player's state code, so the order must follow IMediaPlayer's list from 0 to
     * 4.
     */
    private static final String[] STATES = { "preparing", "error", "playing", "ended", "stopped" };

    private final ConnectionManager manager = ConnectionManager.getInstance();
    /**
     * Starts with no permits, so await waits until some callback releases one.
     */
    private final Semaphore received = new Semaphore(0);
    private RadioStationsList stations;
    private ThemeList themes;

    @Test
    public void run() throws InterruptedException
    {
        // Set -Dplayercore.base to use another server; the trailing slash matters because document
        // names are appended to it.
        String base = System.getProperty("playercore.base", "http://127.0.0.1:8080/");
        manager.setConnectionListener(this);
        System.out.println("playercore " + StringUtil.getVersionString() + " against " + base);

        manager.requestLoadingMessage(base + "loading.xml");
        await();
        manager.requestStationsListContent(base + "stations.xml");
        await();
        manager.requestThemeContentList(base + "themes.xml");
        await();
        // Relies on themeContentListReceived having stored themes; the first url is fetched as a
        // theme document.
        manager.requestAppTheme(themes.getThemeUrls().get(0));
        await();

        String stream = null;
        for (RadioStation station : stations.getRadioStations())
        {
            System.out.println("== " + station.getCallSign() + " (" + station.getName() + ")");
            // Not awaited: provisioning runs on this thread, so its status and servers can be read
            // as soon as it returns.
            manager.provisionRadioStation(station);
            System.out.println("provisioning status " + station.getProvisioningStatusCode() + ", servers "
                    + (station.getRadioStationServers() == null ? "none" : station.getRadioStationServers().getServers()));
            // Keeps the stream of the first station that has servers; later stations are
            // provisioned but not played.
            if (stream == null && station.getRadioStationServers() != null)
            {
                // Index 0 is the preferred server.
                stream = station.getRadioStationServers().getServers().get(0);
            }
            manager.requestCurrentSong(station);
            await();
            manager.requestLastTenSongs(station);
            await();
            // The second argument is the ad url under which file-name ad values are resolved.
            manager.requestStationAdvertisement(station, base + "ads/");
            await();
            manager.requestRadioStationLinks(station, base + "links/");
            await();
            manager.requestRadioStationRssFeeds(station);
            await();
        }
        // stream stays null when no station was provisioned with servers.
        play(stream);
    }

    private void play(String stream)
    {
        System.out.println("== playing " + stream);
        // the device's player: here Robolectric's, told of the stream and driven by the main looper
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(180000, 500));
        IMediaPlayer player = IMediaPlayer.create();
        // Prints each state by name as the player reports it.
        player.addListener((mediaPlayer, state) -> System.out.println("player " + STATES[state]));
        player.setDataSource(stream);
        player.start();
        // Advances the main looper five simulated seconds, well past the 500 ms preparation delay,
        // so queued player events are delivered before stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        player.stop();
        // Called last, since IMediaPlayer's listener list is null after release.
        player.release();
    }

    private void await() throws InterruptedException
    {
        // A missing callback fails after 30 seconds instead of hanging. A callback that released
        // twice would let the next await return early and scramble the output order.
        if (!received.tryAcquire(30, TimeUnit.SECONDS))
        {
            throw new IllegalStateException("no answer: is the stub server running behind the proxy settings?");
        }
    }

    private static String describe(Bitmap image)
    {
        // Null comes from an image that could not be fetched or decoded, for example 32x32 image
        // versus no image.
        return image == null ? "no image" : image.getWidth() + "x" + image.getHeight() + " image";
    }

    @Override
    public void loadingMessageReceived(LoadingMessage loadingMessage)
    {
        System.out.println("loading message: " + loadingMessage.getMessage());
        received.release();
    }

    @Override
    public void radioStationsReceived(RadioStationsList radioStationsList)
    {
        // Stored for run's station loop, which reads it after await returns.
        stations = radioStationsList;
        System.out.println("stations: " + (radioStationsList == null ? "none" : radioStationsList.getRadioStations().size()));
        received.release();
    }

    @Override
    public void themeContentListReceived(ThemeList themeList)
    {
        themes = themeList;
        System.out.println("themes: " + themeList.getThemeUrls());
        received.release();
    }

    @Override
    public void appThemeReceived(AppTheme appTheme)
    {
        // %08X prints the packed int as eight hex digits, alpha first, so opaque white text prints
        // as FFFFFFFF.
        System.out.println(appTheme == null ? "no app theme" : String.format("app theme %s: background #%08X, text #%08X",
                appTheme.getName(), appTheme.getBackgroundColor(), appTheme.getTextColor()));
        received.release();
    }

    @Override
    public void radioStationAdvertisementReceived(RadioStation radioStation)
    {
        // Reached only on success, once the ad request has stored an Advertisement; a failure goes
        // to handleException instead.
        System.out.println("ad: " + radioStation.getAdvertisement().getLink() + ", "
                + describe(radioStation.getAdvertisement().getImage()));
        received.release();
    }

    @Override
    public void radioStationLinksReceived(RadioStation radioStation)
    {
        // Null links print as none; a malformed document still arrives here with the links
        // unchanged.
        System.out.println("links: " + (radioStation.getStationLinks() == null ? "none" : radioStation.getStationLinks().getLinks()));
        received.release();
    }

    @Override
    public void radioStationLastTenSongsReceived(RadioStation radioStation)
    {
        System.out.println("last songs:");
        for (LastSong song : radioStation.getLastTenSongs())
        {
            // The time stamp is seconds as text, handed to StringUtil for an hour-and-minute form.
            System.out.println("  " + StringUtil.convertTimeStampToDateFormattedInHourMinute(song.getTimeStamp()) + " "
                    + song.getArtist() + " - " + song.getTitle());
        }
        received.release();
    }

    @Override
    public void radioStationRssFeedsReceived(RadioStation radioStation)
    {
        System.out.println("news:");
        for (RssFeedsItem item : radioStation.getRssFeedsItems())
        {
            System.out.println("  " + item.getTitle() + " (" + describe(item.getThumbnailImage()) + ")");
        }
        received.release();
    }

    @Override
    public void radioStationCurrentSongReceived(RadioStation radioStation)
    {
        LastSong song = radioStation.getCurrentSong();
        // Null when the station has no known song; the callback still comes.
        System.out.println("now playing: " + (song == null ? "nothing known" : song.getArtist() + " - " + song.getTitle()));
        received.release();
    }

    @Override
    public void handleException(Exception e, int command)
    {
        // command names the request: 10 loading message, 11 stations, 12 provisioning, 13 ad, 17
        // theme list, 18 links, 22 app theme, as ConnectionManagerTest pairs them.
        System.out.println("error (command " + command + "): " + e);
        // the stations list (11) and app theme (22) hand on their null result next, and provisioning
        // (12) is not waited for: it ran on this thread
        if (command != 11 && command != 12 && command != 22)
        {
            // Releasing for 11 or 22 as well would leave an extra permit once their null callback
            // releases, and the next await would return before its own answer.
            received.release();
        }
    }
}
