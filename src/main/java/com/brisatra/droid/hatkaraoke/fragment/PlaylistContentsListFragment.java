/*
 * Shows the videos of one playlist, whose id and name arrive in the arguments, and opens the
 * tapped video in FullScreenPlayFragment. onActivityCreated first reuses a video list cached in
 * MyApplication. Without one, it loads from the karaoke server when the server-load preference is
 * 1, through the anonymous listener, which appends each page; otherwise it loads through
 * MyPlaylistsVideoRequest, whose VideosRequestListenerEx replaces the list. Tapping the footer row
 * asks for more by the same route, and each successful load writes the list back to MyApplication
 * so that a later creation skips the request. A long press on a row loaded by the playlist request
 * offers to save that video as a VideoItemRecord.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.VideoItemRecord;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.view.VideoListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.MyPlaylistsVideoRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.VideosRequestListener;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlaylistContentsListFragment extends MyBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Argument keys; PlaylistListFragment fills the id and name before it opens this fragment.
     */
    public static final String KEY_PLAYLIST_ID = "KEY_PLAYLIST_ID";
    public static final String KEY_PLAYLIST_NAME = "KEY_PLAYLIST_NAME";
    public static final String KEY_PLAYLIST_COUNT = "KEY_PLAYLIST_COUNT";

    private ListView mListView = null;
    private VideoListAdapter mListAdapter = null;
    private View mNextRequestView = null;
    private ProgressDialog mProgressDialog = null;

    private String mPlaylistId = null;
    private String mPlaylistName = null;

    private MyPlaylistsVideoRequest mPlaylistsVideoRequest = null;
    /**
     * Rows from the last successful playlist request; the long-click handler reads them and
     * ignores any position past their end.
     */
    private List<VideoItem> listItems;
    private MyPreferences mPref;

    /**
     * Start offset of the last server page requested; pages hold 50 items, so it moves in steps of
     * 50 from 0.
     */
    private int offset = 0;

    /**
     * Handles each server page: it decodes the body, parses it as a JSON array of VideoItem and
     * appends the result to what the adapter already shows.
     */
    private KaraokeServerManager.ServerRequestListener listener = new KaraokeServerManager.ServerRequestListener() {
        @Override
        public void onFinish(String action, String result) {
            // Returns when the fragment is detached, because the code below needs the activity, or
            // when the server reports the literal ERROR.
            if (getActivity() == null || "ERROR".equals(result))
                return;
            try {
                // Treats each char of the result as one byte (Latin-1) and decodes those bytes as
                // UTF-8, so that multi-byte characters in a body read as Latin-1 come back whole.
                String json = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(new StringReader(json));
                // Lenient mode lets Gson accept slightly malformed JSON, such as unquoted names.
                reader.setLenient(true);
                // The anonymous TypeToken subclass keeps the generic List<VideoItem> type, which a
                // plain class literal would lose to erasure.
                Type collectionType = new TypeToken<List<VideoItem>>() {}.getType();

                List<VideoItem> items = gson.fromJson(reader, collectionType);
                // An empty body parses to null: no further videos.
                if (items == null) {
                    items = new ArrayList<>();
                }
                // Paging depends on appending rather than replacing: with 50 rows shown and a
                // 50-row page arriving, the adapter ends with 100.
                List<VideoItem> olditems = mListAdapter.getVideoItems();
                if (olditems == null) {
                    olditems = new ArrayList<>();
                }
                olditems.addAll(items);
                mListAdapter.setVideoItems(olditems);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                ((MyApplication)getActivity().getApplication()).setPlVideoItems(olditems);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JsonIOException e) {
                e.printStackTrace();
            } catch (JsonSyntaxException e) {
                // A body that is not a video array is shown as an empty playlist.
                e.printStackTrace();
                mListView.setVisibility(View.INVISIBLE);
                TextView textView = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                textView.setText(R.string.nothing_playlist_contents);
                textView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The server-load preference chooses the data source both here and in onItemClick.
        mPref = new MyPreferences(getContext());
        Bundle args = getArguments();
        if (args != null) {
            mPlaylistId = args.getString(PlaylistContentsListFragment.KEY_PLAYLIST_ID);
            mPlaylistName = args.getString(PlaylistContentsListFragment.KEY_PLAYLIST_NAME);
        }

        mListAdapter = new VideoListAdapter(getActivity());
        mListView = (ListView) getActivity().findViewById(R.id.list_detail);

        // Footer row acting as a "more" button; older ListView versions require addFooterView
        // before setAdapter, which is why it is added first.
        mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.list_next_row, null);
        mListView.addFooterView(mNextRequestView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The list stays hidden until some data has been shown.
        mListView.setVisibility(View.INVISIBLE);
        // A list cached by an earlier load is shown at once, with no request.
        List<VideoItem> items = ((MyApplication)getActivity().getApplication()).getPlVideoItems();
        if (items != null) {
            mListAdapter.setVideoItems(items);
            mListAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            if (mPlaylistsVideoRequest != null && !mPlaylistsVideoRequest.isNextList()) {
                mListView.removeFooterView(mNextRequestView);
            }
        } else if (mPref.getServerLoad() == 1) {
            KaraokeServerManager server = new KaraokeServerManager(getContext());
            server.listener = listener;
            // Asks for the first 50 items from the current offset, which is 0 for a new fragment;
            // Long.valueOf throws NumberFormatException if the id is not numeric.
            server.startGetPost(50L, offset, Long.valueOf(mPlaylistId));
        } else {
            mPlaylistsVideoRequest = new MyPlaylistsVideoRequest(getActivity(), mPlaylistId, getParentActivity().getYouTubeAccount(),
                    new VideosRequestListenerEx());
            resuestMyPlaylistVideoList();
        }
        // PlaylistListFragment hides the back button when it opens this screen, so it is shown
        // again here.
        Button backButton = (Button)getActivity().findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the next playlist request, creating the request object on first use, and shows a
     * cancelable spinner that VideosRequestListenerEx or onDetach dismisses.
     */
    private void resuestMyPlaylistVideoList() {
        if (mPlaylistsVideoRequest == null) {
            mPlaylistsVideoRequest = new MyPlaylistsVideoRequest(getActivity(), mPlaylistId, getParentActivity().getYouTubeAccount(),
                    new VideosRequestListenerEx());
        }
        mPlaylistsVideoRequest.list();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.searching));
        mProgressDialog.show();
    }

    private void requestMoreVideo() {
        // Caps server paging: offsets 0, 50, …, 550 each step up by 50, the last request goes out
        // at 600, and from 600 on a footer tap does nothing.
        if (offset <= 590) {
            offset += 50;
            KaraokeServerManager server = new KaraokeServerManager(getContext());
            server.listener = listener;
            server.startGetPost(50L, offset, Long.valueOf(mPlaylistId));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentActivity().prepareScreen();
        setFullScreen(false);
    }

    @Override
    public void onDetach() {
        // Dismissing here keeps a pending spinner from outliving the fragment's activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetach();
    }

    @Override
    public FrameDecoration getFrameDecoration() {
        // The title bar shows the playlist name, with a back label taken from the list string.
        FrameDecoration frameDecoration = new FrameDecoration();
        frameDecoration.setTitleString(mPlaylistName);
        frameDecoration.setBackLabelStringResId(R.string.list);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits just after the last video. With 3 videos, position 3 is the footer, so a
        // tap there asks for more instead of playing.
        int footerCount = mListView.getFooterViewsCount();
        if ((position == mListAdapter.getVideoItemCount()) && (footerCount > 0)) {
            if (mPref.getServerLoad() == 1) {
                requestMoreVideo();
            } else {
                resuestMyPlaylistVideoList();
            }
        } else {
            // The player gets the playlist name as its title and a PlaybackItem built from the
            // adapter's video ids for the tapped position.
            Bundle args = new Bundle();
            FullScreenPlayFragment fragment = new FullScreenPlayFragment(3);
            args.putString(FullScreenPlayFragment.KEY_TITLE_NAME, mPlaylistName);
            args.putSerializable(FullScreenPlayFragment.KEY_PLAYBACK_ITEM,
                    new PlaybackItem(PlaybackItem.Type.VIDEOS, mListAdapter.getVideoIds(position)));
            fragment.setArguments(args);
            replacePrimaryFragment(fragment, true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final int index = position;
        // Only rows from the playlist request are in listItems; other positions show no dialog.
        if (listItems != null && index < listItems.size()) {
            String title = listItems.get(index).getTitle();
            //Creating an alert dialog to confirm submitting
            new AlertDialog.Builder(getActivity())
                    .setTitle("Thêm video yêu thích")
                    .setMessage("Thêm video: " + title + " vào danh mục yêu thích")
                    .setPositiveButton("Yêu thích", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row is read again when the button is pressed, so the saved
                            // record reflects listItems at that moment.
                            VideoItemRecord record = new VideoItemRecord(listItems.get(index));
                            record.save();
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Receives the result of each MyPlaylistsVideoRequest.list() call, dismissing the spinner and
     * then filling the list, showing the empty message, or raising a network error dialog.
     */
    private class VideosRequestListenerEx implements VideosRequestListener {
        public void onFinish(HttpRequest.ResultCode result, List<VideoItem> items) {
            // A result that arrives after detach is dropped, since every branch needs the
            // activity.
            if (getActivity() == null)
                return;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (result == HttpRequest.ResultCode.SUCCESS) {
                // Unlike the server path, this replaces the adapter's rows with the received list.
                mListAdapter.setVideoItems(items);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                listItems = items;

                // Once the request reports no further page the footer is removed, so the footer
                // test in onItemClick stops matching.
                if (!mPlaylistsVideoRequest.isNextList()) {
                    mListView.removeFooterView(mNextRequestView);
                }
                ((MyApplication)getActivity().getApplication()).setPlVideoItems(items);
            } else if (result == HttpRequest.ResultCode.FAILURE) {
                // A FAILURE result is shown as an empty playlist.
                mListView.setVisibility(View.INVISIBLE);
                TextView textView = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                if (textView != null) {
                    textView.setText(R.string.nothing_playlist_contents);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other code opens the shared network error dialog; the empty message appears
                // only after the user presses its button.
                getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mListView.setVisibility(View.INVISIBLE);
                        TextView textView = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                        if (textView != null) {
                            textView.setText(R.string.nothing_playlist_contents);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
