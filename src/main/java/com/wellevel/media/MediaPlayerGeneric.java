/*
 * Wraps one Android MediaPlayer and tracks its state in mAndroidPlayerState, so each native call
 * is made only from states the wrapper allows, with JUnit assertions throwing when a call arrives
 * in another state. start() hands the stored path to the player and calls prepareAsync; playback
 * actually begins in the onPrepared callback, unless stop() arrived while preparing, in which case
 * the player is stopped instead. Stopping, completion and errors all end with reset(), returning
 * the player to Idle so the next start() sets the data source and prepares again. Each state
 * change is forwarded to the inherited setState as a generic state number, and release() must run
 * before the object is collected.
 */
package com.wellevel.media;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import junit.framework.Assert;

public class MediaPlayerGeneric extends IMediaPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	 
    //
    // Constants
    //
    
    private static final String LOG_TAG = "MediaPlayerGeneric";
    
    /**
     * Local numbering of the Android MediaPlayer lifecycle states; the values are private to this
     * class and are translated to generic codes in onAndroidMediaPlayerStateChanged.
     */
    private static final int ANDROID_PLAYER_STATE_END                 = 0;
    private static final int ANDROID_PLAYER_STATE_ERROR               = 1;
    private static final int ANDROID_PLAYER_STATE_IDLE                = 2;
    private static final int ANDROID_PLAYER_STATE_INITIALIZED         = 3;
    private static final int ANDROID_PLAYER_STATE_PAUSED              = 4;
    private static final int ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED   = 5;
    private static final int ANDROID_PLAYER_STATE_PREPARED            = 6;
    private static final int ANDROID_PLAYER_STATE_PREPARING           = 7;
    private static final int ANDROID_PLAYER_STATE_STARTED             = 8;
    private static final int ANDROID_PLAYER_STATE_STOPPED             = 9;

    //
    // Protected data
    //
    
    protected String      mPath;
    
    //
    // Private data
    //

    private int mAndroidPlayerState = ANDROID_PLAYER_STATE_IDLE;
    
    // True from when stop() has been requested on a player in "preparing"
    // state until the prepared event is received. When the "prepared"
    // event is received a stop() is executed immediately.
    private boolean mStopRequestedOnPrepared = false;
    
    /**
     * Created in the constructor and set to null by release(); after that, any method that touches
     * it would hit a null reference.
     */
    private MediaPlayer mMediaPlayer;
    
    //
    // Public methods
    //
    public static final boolean supportsAAC() { return false; }
    
    protected MediaPlayerGeneric() {

        // A newly created MediaPlayer is in the Idle state, which matches the initial value of
        // mAndroidPlayerState. Registering this object as the completion, error and prepared
        // listener is what drives the asynchronous part of the state machine.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType( android.media.AudioManager.STREAM_MUSIC );
        mMediaPlayer.setOnCompletionListener( this );
        mMediaPlayer.setOnErrorListener( this );
        mMediaPlayer.setOnPreparedListener( this );
        
    }

    @Override
    protected void finalize() {
        
        // Both fields are set to null only by release(), so these assertions throw if the object
        // is collected without release() having run.
        Assert.assertNull( mMediaPlayer );
        Assert.assertNull( mPath );
        
    }
    
    @Override
    public void setDataSource( String path ) {
        
        Assert.assertNotNull( path );
        // Only the path is stored; the native player receives it on the next start() from Idle,
        // the state that stop, completion and error all reset to.
        if ( mPath == null || mPath.compareTo( path ) != 0 ) {
            mPath = path;
        }
        
    }
        
    @Override 
    public void start() {
                
        Assert.assertNotNull( mPath );
        switch ( mAndroidPlayerState ) {
            //
            // IDLE
            //
            case ANDROID_PLAYER_STATE_IDLE:
                // From Idle both steps run in order: setDataSource moves the state to Initialized,
                // which prepareAsync requires. Playback does not begin here; onPrepared starts it
                // once preparation completes.
                mediaPlayerSetDataSource( mPath );
                mediaPlayerPrepareAsync();
                break;
            //
            // INITIALIZED
            //
            case ANDROID_PLAYER_STATE_INITIALIZED:
                mediaPlayerPrepareAsync();
                break;
            //
            // PAUSED
            //
            case ANDROID_PLAYER_STATE_PAUSED:
                // A paused player is already prepared, so it resumes at once.
                mediaPlayerStart();
                break;
            //
            // PREPARED
            //
            case ANDROID_PLAYER_STATE_PREPARED:
                // Ignore: start() already called or in the process of being called
                break;
            //
            // PREPARING
            //
            case ANDROID_PLAYER_STATE_PREPARING:
                // Ignore: start() already called or in the process of being called
                break;
            //
            // STARTED
            //
            case ANDROID_PLAYER_STATE_STARTED:
                // Ignore: start() already called or in the process of being called
                break;
            //
            // END, ERROR, PLAYBACKCOMPLETED, STOPPED
            //
            default:
                // The state is left unchanged; the assertion error thrown by Assert.fail reaches
                // the caller of start().
                assertFailWrongState( "play()", mAndroidPlayerState );
                break;
        }
        
    }
    
    private void mediaPlayerSetDataSource( String path ) {
        
        // Precondition: valid only from Idle, which start() ensures through its switch.
        Assert.assertTrue( mAndroidPlayerState == ANDROID_PLAYER_STATE_IDLE );
        try {
            mMediaPlayer.setDataSource( path );
            // The state moves to Initialized only if setDataSource returned normally; on
            // IOException the exception is logged and the state stays Idle.
            onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_INITIALIZED );
        } catch ( IOException e ) {
            Log.e( LOG_TAG, "setDataSource() exception : " + e );
            e.printStackTrace(); 
        }
        
    }
    
    private void mediaPlayerPrepareAsync() {
        
        Assert.assertTrue( mAndroidPlayerState == ANDROID_PLAYER_STATE_INITIALIZED || mAndroidPlayerState == ANDROID_PLAYER_STATE_STOPPED );
        // prepareAsync returns at once; the state is marked Preparing here and becomes Prepared
        // only in onPrepared.
        mMediaPlayer.prepareAsync();
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_PREPARING );
        
    }

    private void mediaPlayerReset() {

        // Reset is allowed from every tracked state except End and Preparing.
        Assert.assertTrue( mAndroidPlayerState == ANDROID_PLAYER_STATE_IDLE          ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_INITIALIZED   ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_ERROR         ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARED      ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_STARTED       ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_STOPPED       ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PAUSED        ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED );
        
        mMediaPlayer.reset();
        // After reset the native player needs a new data source, which start() supplies from
        // mPath.
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_IDLE );
        
    }

    private void mediaPlayerStop() {

        Assert.assertTrue( mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARED        ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_STARTED         ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_STOPPED         ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PAUSED          ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED );
        
        mMediaPlayer.stop();
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_STOPPED );
        // Stop is always followed by reset, so Stopped is only a passing state and the wrapper
        // settles in Idle.
        mediaPlayerReset();
        
    }
    
    private void mediaPlayerStart() {
        
        // Started is accepted too, so a repeated start is passed to the native player rather than
        // rejected.
        Assert.assertTrue( mAndroidPlayerState == ANDROID_PLAYER_STATE_PREPARED ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_STARTED  ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PAUSED   ||
                           mAndroidPlayerState == ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED );
        
        mMediaPlayer.start();
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_STARTED );
        
    }
    
    @Override
    public void stop() {
        
        switch ( mAndroidPlayerState ) {
            //
            // IDLE, INITIALIZED
            //
            case ANDROID_PLAYER_STATE_IDLE:
            case ANDROID_PLAYER_STATE_INITIALIZED:
                // Nothing has been prepared yet, so a reset alone returns to Idle.
                mediaPlayerReset();
                break;
            //
            // PREPARED, STARTED, PAUSED, PLAYBACKCOMPLETED, STOPPED
            //
            case ANDROID_PLAYER_STATE_PREPARED:
            case ANDROID_PLAYER_STATE_PAUSED:
            case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:
            case ANDROID_PLAYER_STATE_STARTED:
            case ANDROID_PLAYER_STATE_STOPPED:
                // Each of these states goes through stop() and then reset(), ending in Idle.
                mediaPlayerStop();
                break;
            //
            // PREPARING
            //
            case ANDROID_PLAYER_STATE_PREPARING:
                // prepareAsync is still running, so the stop is deferred: onPrepared sees this
                // flag and stops instead of starting playback.
                mStopRequestedOnPrepared = true;
                break;
            //
            // ERROR
            case ANDROID_PLAYER_STATE_ERROR:
            default:
                // Error and any state not listed above, such as End, make Assert.fail throw.
                assertFailWrongState( "stop()", mAndroidPlayerState );
                break;
        }
        
    }
      
    // OnCompletionListener
    @Override
    public void onCompletion( MediaPlayer mp ) {
        
        // Completion is recorded first so that mediaPlayerStop's precondition holds; the player is
        // then stopped and reset to Idle, so a later start() prepares the same or a new path from
        // scratch.
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED );
        mediaPlayerStop();
        
    }
        
    // OnPreparedListener
    @Override 
    public void onPrepared( MediaPlayer mp ) {
        
        // Recording Prepared first satisfies the preconditions of both mediaPlayerStop and
        // mediaPlayerStart.
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_PREPARED );
        if ( mStopRequestedOnPrepared ) {
            mediaPlayerStop();
            // Cleared after the stop so a later preparation starts playback normally.
            mStopRequestedOnPrepared = false;
        } else {
            mediaPlayerStart();
        }
        
    }
    
    // OnErrorListener
    @Override
    public boolean onError( MediaPlayer mediaPlayer, int what, int extra ) {
        
        Log.e( LOG_TAG, "onError: " + what + " extra: " + extra );
        // mErrorCode keeps the raw android code, not the rawToStdError value.
        mErrorCode = what;
        // Error is recorded before the reset because mediaPlayerReset accepts Error as a starting
        // state; the wrapper then ends in Idle.
        onAndroidMediaPlayerStateChanged( ANDROID_PLAYER_STATE_ERROR );
        this.mediaPlayerReset();
        // Error is handled (no callback called with a completed message)
        return true;
        
    }
    
    // Maps a raw android error code to a generic player error code
    int rawToStdError( int rawErrorCode ) {

        // Example: MEDIA_ERROR_SERVER_DIED maps to 2; every other code, including
        // MEDIA_ERROR_UNKNOWN, maps to 1.
        if ( rawErrorCode == MediaPlayer.MEDIA_ERROR_SERVER_DIED ) {
            return 2;
        }
        return 1;

    }
		
    @Override
    public void release() {
        
    	// mListeners is set to null at the end of this block, so a second release() finds it null
    	// and does nothing.
    	if( mListeners != null )
    	{
    		mListeners.clear();
    		// Reset runs before the native release, and the fields are nulled afterwards so the
    		// null assertions in finalize pass.
    		mediaPlayerReset();
    		mMediaPlayer.release();
    		mListeners = null;
    		mMediaPlayer = null;
    		mPath = null;
    	}

    }
    
    //
    // Private methods
    //
    
    // Maps the android player state to the generic player state
    private void onAndroidMediaPlayerStateChanged( int newState ) {
        
        // Repeated reports of the same state are ignored, so setState is called only on a real
        // change. Example: mediaPlayerStop moves Prepared to Stopped to Idle and calls setState(4)
        // twice, once per change.
        if ( mAndroidPlayerState != newState ) {
            mAndroidPlayerState = newState;
            switch ( newState ) {
                case ANDROID_PLAYER_STATE_END:
                    setState( 3 );
                    break;
                case ANDROID_PLAYER_STATE_ERROR:
                    setState( 1 );
                    break;
                case ANDROID_PLAYER_STATE_IDLE:                  // fall through
                case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:     // fall through
                case ANDROID_PLAYER_STATE_STOPPED:
                    setState( 4 );
                    break;
                case ANDROID_PLAYER_STATE_INITIALIZED:           // fall through
                case ANDROID_PLAYER_STATE_PREPARED:              // fall through
                case ANDROID_PLAYER_STATE_PREPARING:
                    setState( 0 );
                    break;
                case ANDROID_PLAYER_STATE_STARTED:
                    setState( 2 );
                    break;
                default:
                    Assert.fail( "Unknown android MediaPlayer state: " + newState );
                    break;
            }
        }
        
    }
    
    /**
     * Assert.fail throws AssertionFailedError whose message carries the method name and the
     * readable state name.
     */
    private static final void assertFailWrongState( String methodName, int state ) {
        Assert.fail( methodName + " ignored: called from wrong android state: " + androidMediaPlayerStateToString( state ) );
    }
        
    private static final String androidMediaPlayerStateToString( int state ) {
        
        String s;
        
        // Gives readable names for assertion messages; any value outside the ten constants gives
        // "Unknown".
        switch ( state ) {
            case ANDROID_PLAYER_STATE_END:
                s = "End";
                break;
            case ANDROID_PLAYER_STATE_ERROR:
                s = "Error";
                break;
            case ANDROID_PLAYER_STATE_IDLE:
                s = "Idle";
                break;
            case ANDROID_PLAYER_STATE_INITIALIZED:
                s = "Initialized";
                break;
            case ANDROID_PLAYER_STATE_PAUSED:
                s = "Paused";
                break;
            case ANDROID_PLAYER_STATE_PLAYBACKCOMPLETED:
                s = "PlaybackCompleted";
                break;
            case ANDROID_PLAYER_STATE_PREPARED:
                s = "Prepared";
                break;
            case ANDROID_PLAYER_STATE_PREPARING:
                s = "Preparing";
                break;
            case ANDROID_PLAYER_STATE_STARTED:
                s = "Started";
                break;
            case ANDROID_PLAYER_STATE_STOPPED:
                s = "Stopped";
                break;
            default:
                s = "Unknown";
                break;
        }
        
        return s;
        
    }

}
