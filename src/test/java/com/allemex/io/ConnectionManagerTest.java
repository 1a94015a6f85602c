/*
 * Tests each ConnectionManager request end to end against a stub HTTP server run as a separate
 * JVM. startStubServer launches it once per class and points the JVM's HTTP proxy at it. listen
 * records every listener call into calls, and tests read that queue in order with next and
 * nextException. ConnectionManager is a single shared instance, so each test replaces its
 * listener. JUnit makes a new test instance, and so a new queue, per test, which means a late
 * callback from an earlier test lands in that test's queue.
 */
package com.allemex.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LastSong;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.RssFeedsItem;
import com.allemex.domain.ThemeList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each request against stubs/StubServer.java, which the fixed provisioning and now-playing
 * hosts (and the www.radio.test urls of its data) reach through the JVM's proxy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest
{
    /**
     * Kept so the process can be destroyed after the last test.
     */
    private static Process stubServer;
    /**
     * The stub's own url with a trailing slash, so document names can be appended.
     */
    private static String base;

    /**
     * The same object in every test; only its listener changes.
     */
    private final ConnectionManager manager = ConnectionManager.getInstance();
    // each listener call as its method name followed by its arguments
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();

    @BeforeClass
    public static void startStubServer() throws IOException
    {
        // Starts the stub in Java's single-file source mode with the same java binary as the test;
        // its stderr goes to the test output, while its stdout is kept for reading the port.
        stubServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StubServer.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the stub prints its first line, which carries the port.
        String line = new BufferedReader(new InputStreamReader(stubServer.getInputStream())).readLine();
        // Takes the text after the last space: a line ending in " 54321" gives "54321".
        String port = line.substring(line.lastIndexOf(' ') + 1);
        // JVM-wide, so these stay in force for every later test in the same JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        base = "http://127.0.0.1:" + port + "/";
    }

    @AfterClass
    public static void stopStubServer()
    {
        // Ends the stub process so it does not outlive the run.
        stubServer.destroy();
    }

    @Before
    public void listen()
    {
        // A dynamic proxy stands in for a written-out listener: every method just records its call
        // and returns null, which fits an interface whose methods are all void.
        manager.setConnectionListener((ConnectionListener) Proxy.newProxyInstance(ConnectionListener.class.getClassLoader(),
                new Class<?>[] { ConnectionListener.class }, (proxy, method, args) -> {
                    // Slot 0 holds the method name and the arguments follow, so for
                    // handleException(e, command) the command sits in slot 2.
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    // LinkedBlockingQueue lets request threads add while the test thread polls.
                    calls.add(call);
                    return null;
                }));
    }

    // the next listener call, which must be the named one; returns its first argument
    private Object next(String method) throws InterruptedException
    {
        // poll returns null after 20 seconds without a call, which the assert below turns into a
        // failure naming the awaited method.
        Object[] call = calls.poll(20, TimeUnit.SECONDS);
        assertNotNull("no call of " + method, call);
        assertEquals(method, call[0]);
        return call[1];
    }

    private void nextException(int command) throws InterruptedException
    {
        Object[] call = calls.poll(20, TimeUnit.SECONDS);
        assertNotNull("no exception for " + command, call);
        assertEquals("handleException", call[0]);
        // The int is autoboxed and compared with the recorded Integer; the exception in slot 1 is
        // not checked.
        assertEquals(command, call[2]);
    }

    // WONE, KTWOAAC and XYZ, as the app gets them
    private Vector<RadioStation> stations() throws InterruptedException
    {
        // Every call fetches and parses the list again, so each test gets fresh RadioStation
        // objects with empty result slots.
        manager.requestStationsListContent(base + "stations.xml");
        return ((RadioStationsList) next("radioStationsReceived")).getRadioStations();
    }

    @Test
    public void loadingMessage() throws Exception
    {
        manager.requestLoadingMessage(base + "loading.xml");
        assertEquals("Tuning in to your stations...",
                ((LoadingMessage) next("loadingMessageReceived")).getMessage());
    }

    @Test
    public void stationsList() throws Exception
    {
        Vector<RadioStation> stations = stations();
        assertEquals(3, stations.size());
        RadioStation one = stations.get(0);
        assertEquals("WONE", one.getCallSign());
        assertEquals("Radio One", one.getName());
        assertEquals("one.xml", one.getAd());
        assertEquals("http://www.radio.test/rss/one.xml", one.getRssFeeds());
        // The third station has no rss element, so its feed url is null rather than empty.
        assertNull(stations.get(2).getRssFeeds());
    }

    @Test
    public void themeListAndAppTheme() throws Exception
    {
        manager.requestThemeContentList(base + "themes.xml");
        Vector<String> themeUrls = ((ThemeList) next("themeContentListReceived")).getThemeUrls();
        assertEquals(2, themeUrls.size());

        manager.requestAppTheme(themeUrls.get(0));
        AppTheme appTheme = (AppTheme) next("appThemeReceived");
        assertEquals("Dark", appTheme.getName());
        // The colour is converted from the stored text here; Color.rgb gives the opaque int to
        // compare against.
        assertEquals(Color.rgb(20, 20, 40), appTheme.getBackgroundColor());
        assertEquals(Color.WHITE, appTheme.getTextColor());
    }

    @Test
    public void missingDocumentReachesHandleExceptionWithItsCommand() throws Exception
    {
        manager.requestLoadingMessage(base + "missing.xml");
        // Each failing request reports its own code: 10 here, then 11, 17, 22, 18 and 13 below.
        nextException(10);
        manager.requestStationsListContent(base + "missing.xml");
        nextException(11);
        // Queue order shows handleException comes before the null result callback.
        assertNull(next("radioStationsReceived"));
        manager.requestThemeContentList(base + "missing.xml");
        // No null callback follows a failed theme list: the next recorded call is already the app
        // theme's exception.
        nextException(17);
        manager.requestAppTheme(base + "missing.xml");
        nextException(22);
        assertNull(next("appThemeReceived"));

        RadioStation one = stations().get(0);
        manager.requestRadioStationLinks(one, base + "missing/");
        nextException(18);
        manager.requestStationAdvertisement(one, base + "missing/");
        nextException(13);
        // A missing links or ad document leaves both slots untouched, here still null.
        assertNull(one.getStationLinks());
        assertNull(one.getAdvertisement());
    }

    @Test
    public void provisioning() throws Exception
    {
        Vector<RadioStation> stations = stations();
        RadioStation one = stations.get(0);
        // Runs on this thread, so status and servers are already set when it returns.
        manager.provisionRadioStation(one);
        assertEquals(200, one.getProvisioningStatusCode());
        assertEquals("http://live.radio.test/WONEAAC.mp3", one.getRadioStationServers().getServers().get(0));
        assertEquals(2, one.getRadioStationServers().getServers().size());

        RadioStation two = stations.get(1);
        // This variant runs on a request thread and calls no listener method on success, so the
        // test polls the station instead.
        manager.requestStationServersList(two);
        // Up to 200 tries of 100 ms, about 20 seconds, before the assert below fails on a
        // still-null list.
        for (int i = 0; i < 200 && two.getRadioStationServers() == null; i++)
        {
            Thread.sleep(100);
        }
        assertEquals("http://live.radio.test/KTWOAAC.aac", two.getRadioStationServers().getServers().get(0));
        // Neither successful provisioning path called the listener.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void unknownCallSignIsNotProvisioned() throws Exception
    {
        RadioStation xyz = stations().get(2);
        manager.provisionRadioStation(xyz);
        // The status is stored even for a refused call sign, while the servers slot stays null.
        assertEquals(404, xyz.getProvisioningStatusCode());
        assertNull(xyz.getRadioStationServers());
        // Queued on this thread before provisionRadioStation returned, so it is already waiting in
        // the queue.
        nextException(12);

        manager.requestStationServersList(xyz);
        // The asynchronous path reports the same command 12 on failure.
        nextException(12);
        assertNull(xyz.getRadioStationServers());
    }

    @Test
    public void advertisementInEachFormOfAdValue() throws Exception
    {
        // relative to the ad url, a .json url, and an http:// url with '|' for '/'
        String[] links = { "one", "two", "three" };
        Vector<RadioStation> stations = stations();
        // Station i takes the i-th form of ad value, and all three must resolve to an offers link
        // and a 32-pixel-wide image.
        for (int i = 0; i < 3; i++)
        {
            manager.requestStationAdvertisement(stations.get(i), base + "ads/");
            // assertSame checks that the callback hands back the very station passed in.
            assertSame(stations.get(i), next("radioStationAdvertisementReceived"));
            assertEquals("http://www.radio.test/offers/" + links[i], stations.get(i).getAdvertisement().getLink());
            assertEquals(32, stations.get(i).getAdvertisement().getImage().getWidth());
        }
    }

    @Test
    public void stationLinks() throws Exception
    {
        Vector<RadioStation> stations = stations();
        RadioStation one = stations.get(0);
        manager.requestRadioStationLinks(one, base + "links/");
        assertSame(one, next("radioStationLinksReceived"));
        // Each direct child of the links document is keyed by its tag name.
        assertEquals("http://www.radio.test/one", one.getStationLinks().getLinks().get("website"));

        // the player's config goes before the call sign, without its codec suffix
        manager.requestRadioStationLinks(one, base + "links/", "ktwomp3");
        // Only the call's name is checked; the station object itself is updated in place.
        next("radioStationLinksReceived");
        assertEquals("http://www.radio.test/two", one.getStationLinks().getLinks().get("website"));

        // a malformed document hands back the station with its links unchanged
        RadioStation xyz = stations.get(2);
        // Given a known table beforehand, so assertSame below can show the table was not replaced.
        xyz.setStationLinks(one.getStationLinks());
        manager.requestRadioStationLinks(xyz, base + "links/");
        assertSame(xyz, next("radioStationLinksReceived"));
        assertSame(one.getStationLinks(), xyz.getStationLinks());
    }

    @Test
    public void requestsIssuedTogetherEachKeepTheirOwnInputs() throws Exception
    {
        Vector<RadioStation> stations = stations();
        // Issued without waiting, so both requests run at the same time.
        manager.requestRadioStationLinks(stations.get(0), base + "links/");
        manager.requestLastTenSongs(stations.get(1));
        Map<Object, Object> received = new HashMap<Object, Object>();
        // Callbacks may arrive in either order, so they are gathered by method name instead of
        // read with next.
        for (int i = 0; i < 2; i++)
        {
            Object[] call = calls.poll(20, TimeUnit.SECONDS);
            assertNotNull(call);
            received.put(call[0], call[1]);
        }
        // Each callback must carry the station its own request was given, which shows the two
        // requests keep separate inputs.
        assertSame(stations.get(0), received.get("radioStationLinksReceived"));
        assertSame(stations.get(1), received.get("radioStationLastTenSongsReceived"));
        // The count follows the document, two here, not the ten in the method's name.
        assertEquals(2, stations.get(1).getLastTenSongs().size());
    }

    @Test
    public void lastTenSongs() throws Exception
    {
        RadioStation one = stations().get(0);
        manager.requestLastTenSongs(one);
        assertSame(one, next("radioStationLastTenSongsReceived"));
        Vector<LastSong> songs = one.getLastTenSongs();
        assertEquals(10, songs.size());
        assertEquals("The Kinks", songs.get(0).getArtist());
        // Order is the document's, most recent first, just as XmlLastSong reads it.
        assertEquals("Simon & Garfunkel", songs.get(1).getArtist());
        // The time stamp stays as its text of seconds.
        assertEquals("1765802400", songs.get(0).getTimeStamp());
    }

    @Test
    public void currentSong() throws Exception
    {
        Vector<RadioStation> stations = stations();
        RadioStation two = stations.get(1);
        manager.requestCurrentSong(two);
        assertSame(two, next("radioStationCurrentSongReceived"));
        assertEquals("Peace Piece", two.getCurrentSong().getTitle());

        // no song for this mount: the station comes back without one
        RadioStation xyz = stations.get(2);
        // A station whose mount has no known song still gets its callback, with the current song
        // null.
        manager.requestCurrentSong(xyz);
        assertSame(xyz, next("radioStationCurrentSongReceived"));
        assertNull(xyz.getCurrentSong());
    }

    @Test
    public void rssFeedsWithThumbnails() throws Exception
    {
        RadioStation one = stations().get(0);
        manager.requestRadioStationRssFeeds(one);
        assertSame(one, next("radioStationRssFeedsReceived"));
        Vector<RssFeedsItem> items = one.getRssFeedsItems();
        assertEquals(2, items.size());
        assertEquals("The morning show is back", items.get(0).getTitle());
        // Thumbnails are fetched within the request, so their images are set before the callback
        // arrives.
        assertEquals(16, items.get(0).getThumbnailImage().getWidth());
        // a thumbnail that can't be fetched leaves its item without an image
        assertNull(items.get(1).getThumbnailImage());
    }
}
