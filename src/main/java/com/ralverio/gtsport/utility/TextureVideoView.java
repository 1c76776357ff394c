/*
 * Plays a video on a TextureView, using three flags to defer playback until everything is ready.
 * mIsPlayCalled records that play was asked for. The player starts only once it is prepared, the
 * surface exists, and it is not already playing. Both onPrepared and onSurfaceTextureAvailable
 * call play again, so whichever readiness event comes last starts it. setDataSource resets the
 * player and prepares it asynchronously. After stop, the player is not prepared again until
 * another setDataSource.
 */
package com.ralverio.gtsport.utility;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a TextureView through a MediaPlayer. play() may come before the player is
 * prepared or the surface is available; playback then starts as soon as both are ready.
 */
public class TextureVideoView extends TextureView
    implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{

  private static final String TAG = "TextureVideoView";

  public interface MediaPlayerListener
  {
    void onVideoPrepared();

    void onVideoEnd();
  }

  private MediaPlayer mMediaPlayer;
  private Surface mSurface;
  private MediaPlayerListener mListener;
  /**
   * True only after setDataSource succeeded; play() returns at once while false.
   */
  private boolean mIsDataSourceSet;
  /**
   * Set in onPrepared and cleared by initPlayer and stop; start, stop and the isPlaying query on
   * the player are gated on it.
   */
  private boolean mIsVideoPrepared;
  /**
   * Remembers a pending play() so onPrepared or onSurfaceTextureAvailable can start playback
   * later.
   */
  private boolean mIsPlayCalled;

  public TextureVideoView( Context context )
  {
    super( context );
    initView();
  }

  public TextureVideoView( Context context, AttributeSet attrs )
  {
    super( context, attrs );
    initView();
  }

  public TextureVideoView( Context context, AttributeSet attrs, int defStyleAttr )
  {
    super( context, attrs, defStyleAttr );
    initView();
  }

  private void initView()
  {
    initPlayer();
    setSurfaceTextureListener( this );
  }

  /** Makes a fresh, idle player; a data source must be set again before playing. */
  public void initPlayer()
  {
    if ( mMediaPlayer == null )
    {
      mMediaPlayer = new MediaPlayer();
    }
    else
    {
      // reset returns the existing player to its idle state instead of allocating another.
      mMediaPlayer.reset();
    }
    mIsDataSourceSet = false;
    mIsVideoPrepared = false;
    mIsPlayCalled = false;
  }

  public void setDataSource( Context context, Uri uri )
  {
    initPlayer();
    try
    {
      mMediaPlayer.setDataSource( context, uri );
      mIsDataSourceSet = true;
      // With the surface already available it is attached now; otherwise onSurfaceTextureAvailable
      // attaches it.
      if ( mSurface != null )
      {
        mMediaPlayer.setSurface( mSurface );
      }
      mMediaPlayer.setOnPreparedListener( this );
      mMediaPlayer.setOnCompletionListener( this );
      // prepareAsync returns at once; onPrepared arrives when the player is ready.
      mMediaPlayer.prepareAsync();
    }
    catch ( IOException e )
    {
      // The flags stay false from initPlayer, so later play() calls do nothing.
      Log.d( TAG, "setDataSource failed: " + e.getMessage() );
    }
  }

  public void setLooping( boolean looping )
  {
    mMediaPlayer.setLooping( looping );
  }

  public void setListener( MediaPlayerListener listener )
  {
    mListener = listener;
  }

  public void play()
  {
    if ( !mIsDataSourceSet )
    {
      return;
    }
    mIsPlayCalled = true;
    // Example: play() before preparation only sets mIsPlayCalled; onPrepared then calls play()
    // again, and it starts only if the surface exists by then.
    if ( mIsVideoPrepared && mSurface != null && !mMediaPlayer.isPlaying() )
    {
      mMediaPlayer.start();
    }
  }

  public void stop()
  {
    mIsPlayCalled = false;
    if ( mIsVideoPrepared )
    {
      mMediaPlayer.stop();
      // A stopped player must be prepared again before start, so clearing the flag keeps play()
      // from starting it.
      mIsVideoPrepared = false;
    }
  }

  public boolean isPlaying()
  {
    return mIsVideoPrepared && mMediaPlayer.isPlaying();
  }

  @Override
  public void onPrepared( MediaPlayer mp )
  {
    mIsVideoPrepared = true;
    if ( mIsPlayCalled )
    {
      play();
    }
    if ( mListener != null )
    {
      mListener.onVideoPrepared();
    }
  }

  @Override
  public void onCompletion( MediaPlayer mp )
  {
    if ( mListener != null )
    {
      mListener.onVideoEnd();
    }
  }

  @Override
  public void onSurfaceTextureAvailable( SurfaceTexture surfaceTexture, int width, int height )
  {
    // Wraps the new texture and attaches it even before a data source is set; the player keeps it
    // across setDataSource.
    mSurface = new Surface( surfaceTexture );
    mMediaPlayer.setSurface( mSurface );
    if ( mIsPlayCalled )
    {
      play();
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged( SurfaceTexture surfaceTexture, int width, int height )
  {
  }

  @Override
  public boolean onSurfaceTextureDestroyed( SurfaceTexture surfaceTexture )
  {
    mMediaPlayer.setSurface( null );
    mSurface.release();
    mSurface = null;
    // Returning true lets the TextureView release the SurfaceTexture itself.
    return true;
  }

  @Override
  public void onSurfaceTextureUpdated( SurfaceTexture surfaceTexture )
  {
  }
}
