/*
 * Plays nothing and contacts no YouTube service. Every callback comes from Handler posts and
 * delayed runnables on the main thread, so their order, timings and error cases only imitate the
 * real player's.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stand-in for the YouTube Android Player API: the support fragment that holds the player view and
 * gives out the player through initialize(). Only the members the app calls.
 * It renders nothing. Its player drives the app's listeners the way a player would, always on the
 * main thread through Handler posts, timed by the main looper's clock (SystemClock.uptimeMillis).
 * Every video lasts DURATION_MILLIS. An id that is not 11 characters of [A-Za-z0-9_-] (the form of
 * a YouTube video id) cannot be played and gives onError(NOT_PLAYABLE) instead of onLoaded.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	private static final int DURATION_MILLIS = 4 * 60 * 1000;
	private static final Pattern VIDEO_ID = Pattern.compile("[A-Za-z0-9_-]{11}");

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private YouTubePlayer.OnInitializedListener mListener = null;
	// True while an initialize waits for the view to be created.
	private boolean mPending = false;
	private StandInPlayer mPlayer = null;

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	/**
	 * The result is posted once the fragment has its view: at once when it has one, else from
	 * onCreateView. Each result is a new player (wasRestored false); the previous one is released.
	 */
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		// developerKey is never read, unlike the real fragment, which hands it to the YouTube
		// service, so any key, even null, still leads to onInitializationSuccess.
		mListener = listener;
		mPending = true;
		if (getView() != null) {
			postInitialized();
		}
	}

	private void postInitialized() {
		mPending = false;
		final YouTubePlayer.OnInitializedListener listener = mListener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPlayer != null) {
					mPlayer.release();
				}
				mPlayer = new StandInPlayer();
				listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, mPlayer, false);
			}
		});
	}

	/**
	 * A FrameLayout whose child 0 is the (black, empty) player surface.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		View surface = new View(inflater.getContext());
		surface.setBackgroundColor(Color.BLACK);
		frame.addView(surface, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mPending) {
			postInitialized();
		}
		return frame;
	}

	/**
	 * Without its view the player stops for good.
	 */
	@Override
	public void onDestroyView() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroyView();
	}

	/**
	 * The player. Its state (isPlaying, the clock, the index) changes at once when called; the
	 * listener callbacks are posted. All three listeners must be set before a cue.
	 */
	private static class StandInPlayer implements YouTubePlayer {
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		private PlaybackEventListener mPlaybackListener = null;
		private PlayerStateChangeListener mStateListener = null;
		private PlaylistEventListener mPlaylistListener = null;
		private List<String> mIds = new ArrayList<String>();
		private int mIndex = 0;
		// The current video has loaded and can play.
		private boolean mLoaded = false;
		// onVideoStarted was already sent for the current video.
		private boolean mStarted = false;
		private boolean mPlaying = false;
		// The position while not playing, or where the current play began.
		private int mPosition = 0;
		// SystemClock.uptimeMillis() when the current play began.
		private long mPlayingSince = 0;
		private boolean mReleased = false;

		// The current video reached its end: onVideoEnded, then the next video plays, or after the
		// last one onPlaylistEnded.
		private final Runnable mEnd = new Runnable() {
			@Override
			public void run() {
				mPosition = DURATION_MILLIS;
				mPlaying = false;
				mStateListener.onVideoEnded();
				if (hasNext()) {
					select(mIndex + 1);
					mHandler.post(load(true));
				} else {
					mPlaylistListener.onPlaylistEnded();
				}
			}
		};

		@Override
		public void setPlaybackEventListener(PlaybackEventListener listener) {
			mPlaybackListener = listener;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			mStateListener = listener;
		}

		@Override
		public void setPlaylistEventListener(PlaylistEventListener listener) {
			mPlaylistListener = listener;
		}

		@Override
		public void release() {
			mHandler.removeCallbacksAndMessages(null);
			mReleased = true;
			mIds = new ArrayList<String>();
			select(0);
		}

		@Override
		public void cueVideos(List<String> videoIds) {
			cueVideos(videoIds, 0, 0);
		}

		/**
		 * Drops whatever was pending, then posts onLoading and onLoaded(id) (or onError). Does not
		 * play.
		 */
		@Override
		public void cueVideos(List<String> videoIds, int startIndex, int timeMillis) {
			// A released player silently ignores cues here, whereas the real player throws
			// IllegalStateException on calls after release.
			if (mReleased) {
				return;
			}
			mHandler.removeCallbacksAndMessages(null);
			mIds = new ArrayList<String>(videoIds);
			select(startIndex);
			mPosition = Math.max(0, Math.min(timeMillis, DURATION_MILLIS));
			mHandler.post(load(false));
		}

		/**
		 * Playlists are not known here: an empty list, so onLoading then onError(EMPTY_PLAYLIST).
		 */
		@Override
		public void cuePlaylist(String playlistId) {
			cueVideos(new ArrayList<String>());
		}

		@Override
		public void cuePlaylist(String playlistId, int startIndex, int timeMillis) {
			cueVideos(new ArrayList<String>());
		}

		/**
		 * Only a loaded video that is not playing. At the end of a video it starts again from 0.
		 */
		@Override
		public void play() {
			if (!mLoaded || mPlaying) {
				return;
			}
			if (mPosition >= DURATION_MILLIS) {
				mPosition = 0;
			}
			start();
		}

		@Override
		public void pause() {
			if (!mPlaying) {
				return;
			}
			mPosition = getCurrentTimeMillis();
			mPlaying = false;
			mHandler.removeCallbacks(mEnd);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlaybackListener.onPaused();
				}
			});
		}

		@Override
		public void next() {
			move(mIndex + 1, true);
		}

		@Override
		public void previous() {
			move(mIndex - 1, false);
		}

		@Override
		public boolean hasNext() {
			return mIndex + 1 < mIds.size();
		}

		@Override
		public boolean hasPrevious() {
			return mIndex > 0;
		}

		@Override
		public boolean isPlaying() {
			return mPlaying;
		}

		@Override
		public int getCurrentTimeMillis() {
			if (!mPlaying) {
				return mPosition;
			}
			return (int) Math.min(DURATION_MILLIS,
					mPosition + SystemClock.uptimeMillis() - mPlayingSince);
		}

		@Override
		public int getDurationMillis() {
			return mLoaded ? DURATION_MILLIS : 0;
		}

		// Makes index the current video: not loaded, not started, stopped at 0.
		private void select(int index) {
			mIndex = index;
			mLoaded = false;
			mStarted = false;
			mPlaying = false;
			mPosition = 0;
		}

		// Drops whatever was pending, then posts onNext/onPrevious and the new video's events; it
		// plays.
		private void move(int index, final boolean forward) {
			if (index < 0 || index >= mIds.size()) {
				return;
			}
			mHandler.removeCallbacksAndMessages(null);
			select(index);
			final Runnable load = load(true);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (forward) {
						mPlaylistListener.onNext();
					} else {
						mPlaylistListener.onPrevious();
					}
					load.run();
				}
			});
		}

		// onLoading, then onLoaded(id), or onError for an id that cannot be played. When play is
		// true the video starts before onLoaded is sent (its onVideoStarted/onPlaying come in the
		// next post).
		private Runnable load(final boolean play) {
			return new Runnable() {
				@Override
				public void run() {
					mStateListener.onLoading();
					if (mIndex < 0 || mIndex >= mIds.size()) {
						mStateListener.onError(ErrorReason.EMPTY_PLAYLIST);
						return;
					}
					String id = mIds.get(mIndex);
					if (id == null || !VIDEO_ID.matcher(id).matches()) {
						mStateListener.onError(ErrorReason.NOT_PLAYABLE);
						return;
					}
					mLoaded = true;
					if (play) {
						start();
					}
					mStateListener.onLoaded(id);
				}
			};
		}

		// The clock runs from now; the end is posted; onVideoStarted (first play of this video)
		// and onPlaying are posted.
		private void start() {
			mPlaying = true;
			mPlayingSince = SystemClock.uptimeMillis();
			mHandler.postDelayed(mEnd, DURATION_MILLIS - mPosition);
			final boolean first = !mStarted;
			mStarted = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (first) {
						mStateListener.onVideoStarted();
					}
					mPlaybackListener.onPlaying();
				}
			});
		}
	}
}
