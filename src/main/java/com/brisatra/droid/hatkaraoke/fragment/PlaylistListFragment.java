/*
 * Lists the user's playlists and opens PlaylistContentsListFragment for the one tapped. On
 * creation it shows playlists cached in MyApplication if there are any. Otherwise it runs a
 * PlaylistYouTubeDataRequest as an AsyncTask behind a spinner. MyPlaylistsRequestListenerEx
 * dismisses the spinner, then on success fills the adapter and caches the list; for unauthorized,
 * failed and other network outcomes it shows a message instead. Before a playlist opens, the
 * cached video list is cleared so the contents screen loads that playlist afresh.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.view.PlaylistListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.MyPlaylistsRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.PlaylistYouTubeDataRequest;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.util.List;

public class PlaylistListFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView = null;
    private PlaylistListAdapter mListAdapter = null;
    private View mNextRequestView = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * Created only when no cached playlists exist; being an AsyncTask, it can run just once.
     */
    private PlaylistYouTubeDataRequest mMyPlaylistsRequest = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListAdapter = new PlaylistListAdapter(getActivity());
        mListView = (ListView) getActivity().findViewById(R.id.list_detail);

        // The footer row is added before setAdapter as older ListView versions require; it is
        // never removed here, and onItemClick ignores taps on it.
        mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.list_next_row, null);
        mListView.addFooterView(mNextRequestView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setVisibility(View.INVISIBLE);

        // Playlists cached by an earlier successful load are shown without a new request.
        List<PlaylistItem> items = ((MyApplication)getActivity().getApplication()).getItems();
        if (items != null) {
            mListAdapter.setPlaylistItems(items);
            mListAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
        } else {
            // The feed base comes from the youtube.feeds system property, with a fixed default
            // when that property is unset.
            mMyPlaylistsRequest = new PlaylistYouTubeDataRequest(getActivity(),
                    System.getProperty("youtube.feeds", "https://gdata.youtube.com/feeds/api") + "/users/sampleuser/playlists?v=2", new MyPlaylistsRequestListenerEx());
            requestMyPlaylistsList();
        }
    }

    private void requestMyPlaylistsList() {
        // Here we get all the playlists
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
            // executor lets this request run alongside other AsyncTasks.
            mMyPlaylistsRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mMyPlaylistsRequest.execute();
        }
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.searching));
        mProgressDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentActivity().prepareScreen();
        setFullScreen(false);
    }

    @Override
    public void onDetach() {
        // Dismiss the progress dialog before detaching
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        super.onDetach();
    }

    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        frameDecoration.setTitleStringResId(R.string.playlist);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int footerCount = mListView.getFooterViewsCount();
        // Acts on any row except the footer, which sits at the position equal to the playlist
        // count while a footer exists.
        if ((position != mListAdapter.getPlaylistItemCount()) || (footerCount <= 0)) {
            String playlistName = null;
            String numberVideo = null;
            PlaylistItem item = mListAdapter.getPlaylistItem(position);
            String playlistId = mListAdapter.getPlaylistId(position);

            if (item != null) {
                playlistName = item.getTitle();
                numberVideo = item.getItemCount();
                // The count arrives as text and is parsed here; a playlist with 0 or fewer videos
                // shows a toast and is not opened.
                if (Integer.parseInt(numberVideo) <= 0) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.nothing_playlist_contents),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            ((MyApplication)getActivity().getApplication()).setPlVideoItems(null);
            // The video cache was cleared just above because PlaylistContentsListFragment shows
            // any cached list instead of requesting one; without the clear it would show the
            // previous playlist's videos.
            Bundle args = new Bundle();
            PlaylistContentsListFragment fragment = new PlaylistContentsListFragment();
            args.putString(PlaylistContentsListFragment.KEY_PLAYLIST_ID, playlistId);
            args.putString(PlaylistContentsListFragment.KEY_PLAYLIST_NAME, playlistName);
            fragment.setArguments(args);
            replacePrimaryFragment(fragment, true);
            // The contents fragment makes the back button visible again once its activity is
            // created.
            Button backButton = (Button)getActivity().findViewById(R.id.backButton);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the playlist request result, dismissing the spinner and then choosing what to show
     * by result code.
     */
    private class MyPlaylistsRequestListenerEx implements MyPlaylistsRequest.MyPlaylistsRequestListener {
        public void onFinish(HttpRequest.ResultCode result, List<PlaylistItem> items) {
            // A result that arrives after detach is dropped, since every branch needs the
            // activity.
            if (getActivity() == null)
                return;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result == HttpRequest.ResultCode.SUCCESS) {
                mListAdapter.setPlaylistItems(items);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                ((MyApplication)getActivity().getApplication()).setItems(items);
            } else if (result == HttpRequest.ResultCode.NETWORK_UNAUTHORIZED_ERROR) {
                // An unauthorized result shows its own message in place of the list.
                mListView.setVisibility(View.INVISIBLE);
                TextView textView = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                textView.setText(R.string.unauthorized);
                textView.setVisibility(View.VISIBLE);
            } else if (result == HttpRequest.ResultCode.FAILURE) {
                mListView.setVisibility(View.INVISIBLE);
                TextView textView = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                textView.setText(R.string.fail_playlist);
                textView.setVisibility(View.VISIBLE);
            } else {
                // Other codes open the shared network error dialog; the failure message appears
                // only after the user presses its button.
                getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListView.setVisibility(View.INVISIBLE);
                        TextView textView = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                        textView.setText(R.string.fail_playlist);
                        textView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
