/*
 * Abstract player that subclasses drive. They report progress through setState, which passes each
 * code to every listener in the order the listeners were added, on the thread that called
 * setState.
 */
package com.wellevel.media;

import java.util.Vector;

/**
 * A stream player that tells its listeners of each new generic state: 0 preparing, 1 error,
 * 2 playing, 3 ended, 4 stopped.
 */
public abstract class IMediaPlayer {

    public interface Listener {
        void onStateChanged( IMediaPlayer player, int state );
    }

    // null once release() has run
    protected Vector<Listener> mListeners = new Vector<Listener>();

    // the raw android code of the last error
    public int mErrorCode;

    // the player for android's MediaPlayer
    public static IMediaPlayer create() {
        return new MediaPlayerGeneric();
    }

    public void addListener( Listener listener ) {
        mListeners.add( listener );
    }

    /**
     * Codes pass through unchecked; PlayerCoreExample turns them into names by index, so only 0 to
     * 4 fit there.
     */
    protected void setState( int state ) {
        for ( Listener listener : mListeners ) {
            listener.onStateChanged( this, state );
        }
    }

    public abstract void setDataSource( String path );

    public abstract void start();

    public abstract void stop();

    public abstract void release();
}
