/*
 * Shows the most-popular video chart as a paged list and opens a tapped video for full-screen
 * playback. onActivityCreated builds the list with a footer row, creates one chart request bound
 * to VideosRequestListenerEx, and sends the first page request behind a blocking spinner. Each
 * response dismisses the spinner and then either fills the adapter or shows a failure message.
 * Tapping the footer repeats the same request for the next page until the request reports no
 * further list. mProgressDialog is shared by the request method, the listener and onDetach.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.CategoryInfo;
import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.view.VideoListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.MostPopularChartVideoRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.VideosRequestListener;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.util.List;

public class PopularVideoFragment extends MyBaseFragment implements AdapterView.OnItemClickListener {

    /** List of popular videos */
    private ListView                    mListView           = null;
    /** Adapter for list of popular video */
    private VideoListAdapter            mListAdapter        = null;
    /** NextRequest view of video list */
    private View                        mNextRequestView    = null;
    /** Dialog while searching for popular videos */
    private ProgressDialog              mProgressDialog     = null;
    /** Request to get popular videos */
    private MostPopularChartVideoRequest mPopularVideoRequest = null;
    
    /**
     * True when the fragment was opened with KEY_SEARCH_RESULT set in its arguments; it keeps the
     * back button visible here and after playback is opened.
     */
    private boolean mIsFromSearch = false;
    
    public static final String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT"; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_detail, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle args = getArguments();
        // Missing arguments or a missing key leave the default false.
        if (args != null)
            mIsFromSearch = args.getBoolean(KEY_SEARCH_RESULT, false);
        
        mListAdapter = new VideoListAdapter(getActivity());
        mListView = (ListView)getActivity().findViewById(R.id.list_detail);
        mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.list_next_row, null);
        // The footer is added before setAdapter, since ListView on older platform versions only
        // shows footers added before the adapter is set.
        mListView.addFooterView(mNextRequestView);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        // The list stays hidden until the first successful response makes it visible.
        mListView.setVisibility(View.INVISIBLE);
        mPopularVideoRequest = new MostPopularChartVideoRequest(getActivity(), CategoryInfo.MOST_POPULAR.getId(),
                                                          new VideosRequestListenerEx());
        // The request object is created once and reused, so later footer taps ask the same object
        // for further pages.
        requestPopularVideoList();
        
        if (mIsFromSearch)
            getActivity().findViewById(R.id.backButton).setVisibility(View.VISIBLE);
    }
    
    private void requestPopularVideoList() {
        // The request is sent before the dialog is built; every call replaces mProgressDialog with
        // a new non-cancelable spinner, which blocks the screen until the listener dismisses it.
        mPopularVideoRequest.list();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(getString(R.string.searching));
        mProgressDialog.show();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the frame and non-full-screen mode are set again when the user
        // comes back to this screen.
        getParentActivity().prepareScreen();
        setFullScreen(false);
    }

    @Override
    public void onDetach() {
        // Dismissing here keeps a spinner from outliving the fragment if it detaches before the
        // response arrives.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetach();
    }
    
    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        frameDecoration.setTitleStringResId(R.string.popular);
        frameDecoration.setBackLabelStringResId(R.string.search);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With 20 videos, positions 0 to 19 are videos and 20 is the footer; once the footer is
        // removed, every position is below the count and opens playback.
        int footerCount = mListView.getFooterViewsCount();
        // The footer row requests the next page of results
        if (position == mListAdapter.getVideoItemCount() && footerCount > 0) {
            requestPopularVideoList();
        } else {
            Bundle bundle = new Bundle();
            FullScreenPlayFragment nextFragment = new FullScreenPlayFragment();
            bundle.putString(FullScreenPlayFragment.KEY_TITLE_NAME, getString(R.string.popular));
            // The adapter supplies the video ids for the clicked position, and the chart title is
            // passed as the title of the playback screen.
            bundle.putSerializable(FullScreenPlayFragment.KEY_PLAYBACK_ITEM,
                                   new PlaybackItem(PlaybackItem.Type.VIDEOS, mListAdapter.getVideoIds(position)));
            nextFragment.setArguments(bundle);
            replacePrimaryFragment(nextFragment, true);
            // Leaving the chart hides the back button, unless this screen came from search, where
            // it stays visible.
            if (!mIsFromSearch)
                getActivity().findViewById(R.id.backButton).setVisibility(View.INVISIBLE);
        }
    }
    
    private class VideosRequestListenerEx implements VideosRequestListener {
        @Override
        public void onFinish(HttpRequest.ResultCode result, List<VideoItem> items) {
            
            // The spinner is dismissed first, whatever the result, so a finished request never
            // leaves the screen blocked.
            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
            
            if (result != HttpRequest.ResultCode.SUCCESS) {
                // FAILURE shows the inline message at once; every other non-success code shows the
                // network error dialog and shows the same message only after the user clicks it.
                if (result == HttpRequest.ResultCode.FAILURE)
                {
                	mListView.setVisibility(View.INVISIBLE);	
                    TextView text = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                    text.setText(R.string.fail_video);
                    text.setVisibility(View.VISIBLE);
                }
                else
                {
                	getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	mListView.setVisibility(View.INVISIBLE);	
                            TextView text = (TextView)getActivity().findViewById(R.id.list_common_undetect_text);
                            text.setText(R.string.fail_video);
                            text.setVisibility(View.VISIBLE);
                        }
                    });                
                }
            } else {
                // Only a successful page reaches the adapter; the same items are also stored on
                // the application object.
                mListAdapter.setVideoItems(items);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                // When the request reports no next list, the footer is removed and no further page
                // can be requested from this list.
                if (!mPopularVideoRequest.isNextList()) {
                    mListView.removeFooterView(mNextRequestView);
                }
                ((MyApplication) getActivity().getApplication()).setVideoItems(items);
            }
        }
    }
}
