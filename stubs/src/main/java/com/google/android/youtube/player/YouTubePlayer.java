/*
 * Declares only part of the real interface. Provider here has no initialize method, unlike the
 * real one. cueVideo, loadVideo, seekToMillis and the fullscreen and style setters are absent, so
 * the wrapper can reach only what is declared here.
 */
package com.google.android.youtube.player;

import java.util.List;

/**
 * Stand-in for the YouTube Android Player API: the player interface with only the members and
 * nested types the app's wrapper (wrapper/playerapi/Player.java, PlayerFragment.java) calls.
 * YouTubePlayerSupportFragment hands out the one implementation.
 */
public interface YouTubePlayer {

	/**
	 * Whatever gave out the player. The app only passes it along.
	 */
	public interface Provider {
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}

	public interface PlaybackEventListener {
		void onBuffering(boolean isBuffering);
		void onPaused();
		void onPlaying();
		void onSeekTo(int newPositionMillis);
		void onStopped();
	}

	public interface PlayerStateChangeListener {
		void onAdStarted();
		void onError(ErrorReason reason);
		void onLoaded(String videoId);
		void onLoading();
		void onVideoEnded();
		void onVideoStarted();
	}

	public interface PlaylistEventListener {
		void onNext();
		void onPlaylistEnded();
		void onPrevious();
	}

	public enum ErrorReason {
		EMBEDDING_DISABLED,
		BLOCKED_FOR_APP,
		NOT_PLAYABLE,
		NETWORK_ERROR,
		UNAUTHORIZED_OVERLAY,
		PLAYER_VIEW_TOO_SMALL,
		EMPTY_PLAYLIST,
		AUTOPLAY_DISABLED,
		USER_DECLINED_HIGH_BANDWIDTH,
		UNEXPECTED_SERVICE_DISCONNECTION,
		INTERNAL_ERROR,
		UNKNOWN,
		USER_DECLINED_RESTRICTED_CONTENT
	}

	void setPlaybackEventListener(PlaybackEventListener listener);
	void setPlayerStateChangeListener(PlayerStateChangeListener listener);
	void setPlaylistEventListener(PlaylistEventListener listener);

	void release();

	void cueVideos(List<String> videoIds);
	void cueVideos(List<String> videoIds, int startIndex, int timeMillis);
	void cuePlaylist(String playlistId);
	void cuePlaylist(String playlistId, int startIndex, int timeMillis);

	void play();
	void pause();
	void next();
	void previous();
	boolean hasNext();
	boolean hasPrevious();
	boolean isPlaying();

	int getCurrentTimeMillis();
	int getDurationMillis();
}
