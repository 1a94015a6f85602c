/*
 * Drives the player from IMediaPlayer.create() against Robolectric's ShadowMediaPlayer and records
 * each state its listener reports, checking their order through preparing, playing, stopping,
 * errors, end of stream and release. play() registers the stream's MediaInfo, its duration and
 * preparation delay in milliseconds, before the player is given that data source. It adds the
 * listener before setDataSource and start so that no state is missed. The shadow fires its delayed
 * prepare, error and completion events only as idleFor advances the main looper. assertStates
 * clears the list after comparing, so each check sees only the states that are new since the
 * previous one.
 */
package com.wellevel.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

// ShadowMediaPlayer stands in for the device's player; idling the main looper lets its events come
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerGenericTest
{
    private static final String STREAM = "http://live.radio.test/WONEAAC.mp3";

    // generic states: 0 preparing, 1 error, 2 playing, 4 stopped
    private final List<Integer> states = new ArrayList<Integer>();
    private IMediaPlayer player;

    private void play(MediaInfo mediaInfo)
    {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), mediaInfo);
        player = IMediaPlayer.create();
        player.addListener((player, state) -> states.add(state));
        player.setDataSource(STREAM);
        player.start();
    }

    private void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void assertStates(Integer... expected)
    {
        assertEquals(Arrays.asList(expected), states);
        states.clear();
    }

    @After
    public void release()
    {
        // Runs after every test, each of which sets player through play().
        player.release();
    }

    @Test
    public void playsThenStops()
    {
        play(new MediaInfo(60000, 500));
        assertStates(0, 0);
        // The 500 ms preparation delay has passed by 600 ms, so the player reaches playing (2).
        idleFor(600);
        assertStates(0, 2);
        player.stop();
        assertStates(4, 4);
    }

    @Test
    public void stopWhilePreparingStopsOncePrepared()
    {
        play(new MediaInfo(60000, 500));
        // Stopping during preparation still reports preparing until the prepare completes, and
        // only then the two stopped states.
        player.stop();
        idleFor(600);
        assertStates(0, 0, 0, 4, 4);
    }

    @Test
    public void errorResetsThePlayerAndKeepsTheCode()
    {
        MediaInfo mediaInfo = new MediaInfo(60000, 0);
        // With no preparation delay, playback starts at once and the error fires 1000 ms in, which
        // is inside the 1500 ms idle; the player reports error (1) and then stopped (4), and keeps
        // the code.
        mediaInfo.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        play(mediaInfo);
        idleFor(1500);
        assertStates(0, 0, 0, 2, 1, 4);
        assertEquals(MediaPlayer.MEDIA_ERROR_SERVER_DIED, player.mErrorCode);

        // After the error, start prepares and plays again from scratch.
        player.start();
        idleFor(100);
        assertStates(0, 0, 0, 2);
    }

    @Test
    public void streamThatEndsGoesBackToStopped()
    {
        play(new MediaInfo(5000, 0));
        // 6000 ms runs past the 5000 ms duration, so completion takes the player back to stopped.
        idleFor(6000);
        assertStates(0, 0, 0, 2, 4, 4, 4);

        player.start();
        idleFor(100);
        assertStates(0, 0, 0, 2);
    }

    @Test
    public void releaseTwiceTellsNoOne()
    {
        play(new MediaInfo(60000, 0));
        idleFor(100);
        // Cleared so that only states reported by the two releases are checked, and neither of
        // them may report stopped.
        states.clear();
        player.release();
        player.release();
        assertFalse(states.contains(4));
    }
}
