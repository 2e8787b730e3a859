/*
 * Wraps a YouTube player so callers can cue, play and step through a PlaybackItem, either a list
 * of video IDs or a playlist ID, and receive events through OnEventListener. The inner
 * PlaybackManager is registered as the player's playback, state-change and playlist listener. It
 * forwards selected events and tracks the current list index and seek position, so release() can
 * return a PlaybackRecovery that cues the same spot on a new Player. Registration happens only in
 * setOnEventListener, so nothing is forwarded or tracked until it is called.
 */
package com.brisatra.droid.hatkaraoke.wrapper.playerapi;

import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.google.android.youtube.player.YouTubePlayer;

public class Player {
    private static final String TAG = "Player";

    public enum PlaybackErrorReason {
        UNKNOWN,
        USER_DECLINED_RESTRICTED_CONTENT
    }

    public interface OnEventListener {
        void onLoading();
        void onLoaded(String videoId);
        void onPlaying();
        void onPaused();
        void onVideoEnded();
        void onPlaylistEnded();
        void onError(PlaybackErrorReason reason);
    }

    /**
     * Snapshot of item, list index and position in milliseconds; restore cues it on the given
     * player, which loads it without starting playback.
     */
    public class PlaybackRecovery {
        private PlaybackItem mItem = null;
        private int mIndex = 0;
        private int mSeekPosition = 0;

        public PlaybackRecovery(PlaybackItem item, int index, int seekPosition) {
            mItem = item;
            mIndex = index;
            mSeekPosition = seekPosition;
        }

        public void restore(Player player) {
            player.load(mItem, mIndex, mSeekPosition);
        }

        protected PlaybackItem getPlaybackItem() {
            return mItem;
        }

        protected int getIndex() {
            return mIndex;
        }

        public int getSeekPosition() {
            return mSeekPosition;
        }
    }

    /**
     * Set to null by release(); the query methods then return false or 0.
     */
    private YouTubePlayer mImpl = null;
    private PlaybackManager mManager = null;

    public Player(YouTubePlayer player) {
        mImpl = player;
        mManager = new PlaybackManager();
    }

    protected PlaybackManager getPlaybackManager() {
        return mManager;
    }

    /**
     * One manager receives all three event kinds. After release() the listener is stored, but no
     * player is registered.
     */
    public void setOnEventListener(OnEventListener listener) {
        mManager.setOnEventListener(listener);
        if (mImpl != null) {
            mImpl.setPlaybackEventListener(mManager);
            mImpl.setPlayerStateChangeListener(mManager);
            mImpl.setPlaylistEventListener(mManager);
        }
    }

    /**
     * The recovery is captured before releasing, because it reads the live position from mImpl; a
     * second call returns null.
     */
    public PlaybackRecovery release() {
        PlaybackRecovery ret = null;
        if (mImpl != null) {
            ret = mManager.getPlaybackRecovery();
            mImpl.release();
            mImpl = null;
        }
        return ret;
    }

    /**
     * Cues from the first entry, and index tracking restarts at 0. For PLAYLIST only the first
     * data entry is used, as the playlist ID.
     */
    public void load(PlaybackItem item) {
        mManager.setPlaybackInfo(item, 0);
        switch(item.getType()) {
            case VIDEOS:
                mImpl.cueVideos(item.getData());
                break;

            case PLAYLIST:
                mImpl.cuePlaylist(item.getData().get(0));
                break;
        }
    }

    /**
     * Example: an item of five video IDs with index 2 and seekPosition 30000 cues the third video
     * at 30 seconds and sets the tracked index to 2.
     */
    public void load(PlaybackItem item, int index, int seekPosition) {
        mManager.setPlaybackInfo(item, index);
        switch(item.getType()) {
            case VIDEOS:
                mImpl.cueVideos(item.getData(), index, seekPosition);
                break;

            case PLAYLIST:
                mImpl.cuePlaylist(item.getData().get(0), index, seekPosition);
                break;
        }
    }

    public void play() {
        mImpl.play();
    }

    public void pause() {
        mImpl.pause();
    }

    /**
     * Does nothing at the first entry or after release, since hasPrevious() is false there.
     */
    public void previous() {
        if (hasPrevious()) {
            mImpl.previous();
        }
    }

    public void next() {
        if (hasNext()) {
            mImpl.next();
        }
    }

    public boolean hasPrevious() {
        boolean ret = false;
        if (mImpl != null) {
            ret = mImpl.hasPrevious();
        }
        return ret;
    }

    public boolean hasNext() {
        boolean ret = false;
        if (mImpl != null) {
            ret = mImpl.hasNext();
        }
        return ret;
    }

    public boolean isPlaying() {
        boolean ret = false;
        if (mImpl != null) {
            ret = mImpl.isPlaying();
        }
        return ret;
    }

    public int getCurrentTimeMillis() {
        int ret = 0;
        if (mImpl != null) {
            ret = mImpl.getCurrentTimeMillis();
        }
        return ret;
    }

    public int getTotalTimeMillis() {
        int ret = 0;
        if (mImpl != null) {
            ret = mImpl.getDurationMillis();
        }
        return ret;
    }

    /**
     * Keeps mIndex in step with the player. Trace: load at index 0 sets the flag, so video 0
     * starting changes nothing. When it ends the flag clears, and the auto-advanced video 1
     * starting raises mIndex to 1. A next() call instead raises it in onNext and sets the flag, so
     * the following start does not count it twice.
     */
    protected class PlaybackManager
            implements YouTubePlayer.PlaybackEventListener,
                       YouTubePlayer.PlayerStateChangeListener,
                       YouTubePlayer.PlaylistEventListener {
        private OnEventListener mListener = null;
        private PlaybackItem mItem = null;
        private int mIndex = 0;
        private int mSeekPosition = 0;
        /**
         * True when mIndex already points at the video about to start or fail; false after a video
         * ends, meaning the next start is an auto-advance still to be counted.
         */
        private boolean mIndexFlag = false;

        public void setOnEventListener(OnEventListener listener) {
            mListener = listener;
        }

        public void setPlaybackInfo(PlaybackItem item, int index) {
            mItem = item;
            mIndex = index;
            mIndexFlag = true;
        }

        public PlaybackRecovery getPlaybackRecovery() {
            // Reads the position through the outer Player, so this must run while mImpl is still
            // set. Negative positions are clamped to 0 below.
            mSeekPosition = Player.this.getCurrentTimeMillis();
            if (mSeekPosition<0) mSeekPosition = 0;
            return new PlaybackRecovery(mItem, mIndex, mSeekPosition);
        }

        protected PlaybackItem getPlaybackItem() {
            return mItem;
        }

        protected int getIndex() {
            return mIndex;
        }

        protected int getSeekPosition() {
            return mSeekPosition;
        }

        ///////
        // PlaybackEventListener Methods
        ///////
        @Override
        public void onBuffering(boolean isBuffering) {
            // ignore
        }

        /**
         * Forwarded without a null check, so the listener must be set before playback events
         * arrive.
         */
        @Override
        public void onPaused() {
            mListener.onPaused();
        }

        @Override
        public void onPlaying() {
            mListener.onPlaying();
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // ignore
        }

        @Override
        public void onStopped() {
            // ignore
        }

        ///////
        // PlayerStateChangeListener Methods
        ///////
        @Override
        public void onAdStarted() {
            // ignore
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            Log.e(TAG, "onError() : " + reason.toString());
            // A video that fails instead of starting still counts as reached, so an auto-advance
            // onto a failing entry moves the index just as onVideoStarted would.
            if (!mIndexFlag) {
                // Count the playlist item index ourselves
                mIndexFlag = true;
                mIndex++;
            }
            // Every player reason except USER_DECLINED_RESTRICTED_CONTENT is reported to the
            // listener as UNKNOWN.
            switch (reason) {
                case EMBEDDING_DISABLED:
                    // pass to below case statement for reusing code
                case BLOCKED_FOR_APP:
                    // pass to below case statement for reusing code
                case NOT_PLAYABLE:
                    // pass to below case statement for reusing code
                case NETWORK_ERROR:
                    // pass to below case statement for reusing code
                case UNAUTHORIZED_OVERLAY:
                    // pass to below case statement for reusing code
                case PLAYER_VIEW_TOO_SMALL:
                    // pass to below case statement for reusing code
                case EMPTY_PLAYLIST:
                    // pass to below case statement for reusing code
                case AUTOPLAY_DISABLED:
                    // pass to below case statement for reusing code
                case USER_DECLINED_HIGH_BANDWIDTH:
                    // pass to below case statement for reusing code
                case UNEXPECTED_SERVICE_DISCONNECTION:
                    // pass to below case statement for reusing code
                case INTERNAL_ERROR:
                    // pass to below case statement for reusing code
                case UNKNOWN:
                    mListener.onError(PlaybackErrorReason.UNKNOWN);
                    break;

                case USER_DECLINED_RESTRICTED_CONTENT:
                    mListener.onError(PlaybackErrorReason.USER_DECLINED_RESTRICTED_CONTENT);
                    break;
            }
        }

        @Override
        public void onLoaded(String videoId) {
            mListener.onLoaded(videoId);
        }

        @Override
        public void onLoading() {
            mListener.onLoading();
        }

        @Override
        public void onVideoEnded() {
            // Clearing the flag lets the next onVideoStarted or onError count the automatic move
            // to the following entry. The seek position is reset so a recovery taken between
            // videos starts at 0.
            mIndexFlag = false;
            mSeekPosition = 0;
            mListener.onVideoEnded();
        }

        @Override
        public void onVideoStarted() {
            // Counts an automatic advance; after load, onNext or onPrevious the flag is already
            // set and the index stays.
            if (!mIndexFlag) {
                // Count the playlist item index ourselves
                mIndexFlag = true;
                mIndex++;
            }
            // A new video starts from its beginning, so any older seek position no longer applies.
            mSeekPosition = 0;
        }

        ///////
        // PlaylistEventListener Methods
        ///////
        @Override
        public void onNext() {
            // The step is recorded here and the flag is set, so the onVideoStarted that follows
            // does not increment again.
            mIndexFlag = true;
            mIndex++;
            mSeekPosition = 0;
        }

        @Override
        public void onPlaylistEnded() {
            mListener.onPlaylistEnded();
        }

        @Override
        public void onPrevious() {
            // Mirrors onNext: the flag stops the next video's start from moving the index forward
            // again.
            mIndexFlag = true;
            mIndex--;
            mSeekPosition = 0;
        }
    }
}
