/*
 * Waits for two independent events, a video being handed in and the drawing surface becoming
 * available, and starts playback once both have happened, in either order. play takes the pending
 * descriptor, builds a fresh MediaPlayer and sends completion, playback error and setup failure
 * alike through finish, which releases the player and then notifies the listener. mHasSurface and
 * mPlayer are the shared state: surfaceDestroyed clears the first and releases the second, so a
 * later setVideo waits for the next surfaceCreated.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one video from an AssetFileDescriptor on this surface once the surface exists, and tells
 * the OnFinishListener when it ends or fails. The player is released when the surface goes away.
 */
public class SimpleVideoView extends SurfaceView implements SurfaceHolder.Callback {

	public interface OnFinishListener {
		public void onVideoFinish();
	}

	private OnFinishListener mListener = null;
	private AssetFileDescriptor mVideo = null;
	private MediaPlayer mPlayer = null;
	private boolean mHasSurface = false;

	public SimpleVideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/** The activity is the listener when it implements OnFinishListener. */
	public void setOnFinishListener(Activity a) {
		// An activity that does not implement the interface clears any earlier listener, so the
		// end of playback then goes unreported.
		mListener = a instanceof OnFinishListener ? (OnFinishListener) a : null;
	}

	public void setVideo(AssetFileDescriptor afd) {
		mVideo = afd;
		// Without a surface the descriptor is only kept, and surfaceCreated plays it later.
		if (mHasSurface) play();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mVideo != null) play();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		release();
	}

	private void play() {
		AssetFileDescriptor afd = mVideo;
		// Clearing mVideo first means a later surfaceCreated does not play the same descriptor
		// again after it has been closed below.
		mVideo = null;
		// A player left from an earlier video is released before the new one is built, so at most
		// one player exists.
		release();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.d("SimpleVideoView", "play error " + what + "/" + extra);
				finish();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and finish runs once.
				return true;
			}
		});
		try {
			mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mPlayer.setDisplay(getHolder());
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.d("SimpleVideoView", "play failed: " + e);
			finish();
		}
		// The player keeps its own copy of the descriptor.
		try {
			afd.close();
		} catch (Exception e) {
		}
	}

	private void finish() {
		release();
		if (mListener != null) mListener.onVideoFinish();
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
