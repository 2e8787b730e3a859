package com.brisatra.droid.hatkaraoke.wrapper.playerapi;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class PlayerFragment
        implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = "PlayerFragment";

    public enum InitializationErrorReason {
        FAILURE,
        VERSION_UPDATE
    }

    public interface OnInitializedListener {
        void onSuccess(Player player, boolean wasRestored);
        void onFailure(InitializationErrorReason reason);
    }

    private YouTubePlayerSupportFragment mImpl = null;
    private OnInitializedListener mListener = null;

    /**
     * The support fragment is created at once. getFragment can be added to a layout before
     * initialize is called.
     */
    public PlayerFragment(OnInitializedListener listener) {
        mImpl = YouTubePlayerSupportFragment.newInstance();
        mListener = listener;
    }

    public Fragment getFragment() {
        return mImpl;
    }

    public void initialize() {
        // The result is delivered back to this object through onInitializationSuccess or
        // onInitializationFailure.
        mImpl.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    ///////
    // OnInitializedListener Methods
    ///////
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        Log.e(TAG, "onInitializationFailure() : " + errorReason.toString());
        // Only SERVICE_VERSION_UPDATE_REQUIRED maps to VERSION_UPDATE. Every other reason, such as
        // an invalid developer key or application signature, maps to FAILURE.
        switch (errorReason) {
            case INTERNAL_ERROR:
                // pass to below case statement for reusing code
            case UNKNOWN_ERROR:
                // pass to below case statement for reusing code
            case SERVICE_MISSING:
                // pass to below case statement for reusing code
            case SERVICE_DISABLED:
                // pass to below case statement for reusing code
            case SERVICE_INVALID:
                // pass to below case statement for reusing code
            case ERROR_CONNECTING_TO_SERVICE:
                // pass to below case statement for reusing code
            case NETWORK_ERROR:
                // pass to below case statement for reusing code
            default:
                mListener.onFailure(InitializationErrorReason.FAILURE);
                break;

            case SERVICE_VERSION_UPDATE_REQUIRED:
                mListener.onFailure(InitializationErrorReason.VERSION_UPDATE);
                break;
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        // Each successful initialization wraps the player in a new Player with no event listener.
        // wasRestored is passed on unchanged.
        mListener.onSuccess(new Player(player), wasRestored);
    }
}
