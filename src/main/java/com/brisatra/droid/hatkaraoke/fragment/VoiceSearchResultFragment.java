/*
 * Runs a keyword video search, or a popular-chart listing for one category, and shows the results
 * in a list. onActivityCreated builds the matching request object only when a search word is
 * given, and resuestSearchList sends it behind a cancelable progress dialog.
 * VideosRequestListenerEx closes the dialog and fills the adapter. It also drops the footer row
 * once no further page exists and stores the list in MyApplication in a slot picked by resulttype.
 * Tapping a result opens FullScreenPlayFragment, tapping the footer asks for more, and a long
 * press offers to save the video as a favourite.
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
import com.brisatra.droid.hatkaraoke.view.VideoListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.MostPopularChartVideoRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.SearchVideoRequest;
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

public class VoiceSearchResultFragment extends MyBaseFragment
	implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	public static final String KEY_SEARCH_TYPE = "KEY_SEARCH_TYPE";
	public static final String KEY_SEARCH_RESULT_TYPE = "KEY_SEARCH_RESULT_TYPE";
	public static final String KEY_SEARCH_INFO_ID = "KEY_SEARCH_INFO_ID";
	public static final String KEY_SEARCH_INFO_WORD = "KEY_SEARCH_INFO_WORD";
	public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
	public static final String KEY_CATEGORY_COUNT = "KEY_CATEGORY_COUNT";
	public static final String KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME";
	
	/**
	 * Set only when server items are put ahead of a search reply.
	 */
	private List<VideoItem> listitems;
	
	/**
	 * Values of mSearchType: KEYWORD picks SearchVideoRequest and CATEGORY picks
	 * MostPopularChartVideoRequest.
	 */
	public static final int KEYWORD = 0;
	public static final int CATEGORY = 1;
	
	/**
	 * Items from the latest karaoke-server reply; once this is set, each later search reply is
	 * shown after them.
	 */
	private List<VideoItem> server_listitems=null;

	/**
	 * Search type read when KEY_SEARCH_TYPE is absent; it matches neither request, so no search is
	 * sent.
	 */
	private static final int SEARCH_TYPE_ERROR = -1;
	
	private ListView mListView = null;
	private VideoListAdapter mListAdapter = null;
	private View mNextRequestView = null;
	private ProgressDialog mProgressDialog = null;
	
	private int mSearchType = KEYWORD;
	private String mSearchInfoId = null;
	private String mSearchInfoWord = null;

	
	private String mCatID = null;
	private long mCatCount = 0;
	private String mCatName = null;

	private SearchVideoRequest mSearchVideoRequest = null;
	private MostPopularChartVideoRequest mPopularVideoRequest = null;
	/**
	 * Read from KEY_SEARCH_RESULT_TYPE, and 0 when absent. A value of 0 stores results through
	 * setVideoItems and plays in mode 0; any other value uses setCatvideoItems and mode 1.
	 */
	private int resulttype=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_detail, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mSearchType = bundle.getInt(KEY_SEARCH_TYPE, SEARCH_TYPE_ERROR);
			mSearchInfoId = bundle.getString(KEY_SEARCH_INFO_ID);
			mSearchInfoWord = bundle.getString(KEY_SEARCH_INFO_WORD);
			resulttype = bundle.getInt(KEY_SEARCH_RESULT_TYPE);
			
			
			mCatCount = bundle.getLong(KEY_CATEGORY_COUNT);
			mCatID = bundle.getString(KEY_CATEGORY_ID);
			mCatName =  bundle.getString(KEY_CATEGORY_NAME);
		}

		mListAdapter = new VideoListAdapter(getActivity());

		mListView = (ListView) getActivity().findViewById(R.id.list_detail);
		mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.list_next_row, null);
		mListView.addFooterView(mNextRequestView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		mListView.setVisibility(View.INVISIBLE);
		
		// Without a search word nothing is requested, the list stays hidden and the back button is
		// not shown.
		if (mSearchInfoWord != null) {
			// The category type pages the popular chart of the category in mSearchInfoId.
			if (mSearchType == CATEGORY) {
				mPopularVideoRequest = new MostPopularChartVideoRequest(getActivity(), mSearchInfoId, new VideosRequestListenerEx());
			} else {
				mSearchVideoRequest = new SearchVideoRequest(getActivity(), new VideosRequestListenerEx());
			}
			resuestSearchList();
			
			Button backButton = (Button) getActivity().findViewById(R.id.backButton);
			backButton.setVisibility(View.VISIBLE);
		}
	}
    
	/**
	 * Starts the request for the current type and then shows the spinner, which
	 * VideosRequestListenerEx.onFinish closes. For a type other than KEYWORD or CATEGORY nothing
	 * is sent, but the dialog still appears; it is cancelable, so the user can dismiss it.
	 */
	private void resuestSearchList() {
		switch (mSearchType) {
		case KEYWORD:
			mSearchVideoRequest.listKeyword(mSearchInfoWord);
			break;
		case CATEGORY:
			mPopularVideoRequest.list();
			break;
		default :
			break;
		}

		mProgressDialog = new ProgressDialog( getActivity() );
		mProgressDialog.setCancelable(true);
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
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		super.onDetach();
	}
	@Override
	public FrameDecoration getFrameDecoration() {
		FrameDecoration frameDecoration = new FrameDecoration();

		// replaceFirst drops the first "karaoke" in the word and matches case-sensitively; for
		// example "karaoke abc" becomes " abc".
		frameDecoration.setTitleString(mSearchInfoWord.replaceFirst("karaoke", ""));
		frameDecoration.setBackLabelStringResId(R.string.back);
		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);

		return frameDecoration;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int footerCount = mListView.getFooterViewsCount();
		// The footer row sits at the position equal to the item count; tapping it calls the active
		// request again for more results.
		if(position == mListAdapter.getVideoItemCount() && footerCount > 0){
			resuestSearchList();
		}else{
			Bundle bundle = new Bundle();
			FullScreenPlayFragment nextFragment;
			// A resulttype of 0 gives mode 0, and any other value gives mode 1.
			if(resulttype==0)
				nextFragment = new FullScreenPlayFragment(0);
			else
				nextFragment = new FullScreenPlayFragment(1);
			bundle.putString(FullScreenPlayFragment.KEY_TITLE_NAME, mSearchInfoWord);
			
			// The playback item is built from the adapter's video ids for the tapped position.
			bundle.putSerializable(FullScreenPlayFragment.KEY_PLAYBACK_ITEM, new PlaybackItem(PlaybackItem.Type.VIDEOS, mListAdapter.getVideoIds(position)));
			nextFragment.setArguments(bundle);            
			replacePrimaryFragment(nextFragment, true);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		
		// Copied to a final local so the dialog's click handler can read it.
		final int itemPosition =position;
		// A long press on the footer row returns false, which leaves the event unhandled and shows
		// no dialog.
		if (itemPosition >= mListAdapter.getVideoItemCount()) {
            return false;
        }
		String song = mListAdapter.getVideoItem(itemPosition).getTitle();
        
		new AlertDialog.Builder(getActivity())        
		.setTitle("Thêm video yêu thích")        
		.setMessage("Thêm video: " + song + " vào danh mục yêu thích")        
		.setPositiveButton("Yêu thích", new DialogInterface.OnClickListener() {            
			@Override            
			public void onClick(DialogInterface dialog, int 
					which) {  
				// The item is looked up in the adapter when the positive button is pressed, not
				// when the dialog opened.
				VideoItemRecord videoRecord = new VideoItemRecord ( mListAdapter.getVideoItem(itemPosition) );
				videoRecord.save();
            }        
           })        
		  .setNegativeButton("Cancel", null)        
		  .show();
		
		return true;
	
	}
	
	/**
	 * Handles replies from both request types. A reply that arrives after the fragment has left
	 * its activity is dropped before the dialog is touched.
	 */
	private class VideosRequestListenerEx implements VideosRequestListener {
		@Override
		public void onFinish(HttpRequest.ResultCode result, List<VideoItem> items) {
			if ( getActivity() == null ) return;

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if(result == HttpRequest.ResultCode.SUCCESS){
				
				// When server items are present, the list shows those items followed by this
				// reply's items; for example 3 server items and a reply of 20 give 23 rows.
				// Otherwise the reply list is shown as it is.
				if ( server_listitems != null ){
					List<VideoItem> olditems = new ArrayList<VideoItem>();
					olditems.addAll(server_listitems);
					olditems.addAll(items);
					mListAdapter.setVideoItems(olditems);
					listitems=olditems;
				}else{
					mListAdapter.setVideoItems(items);
				}
				mListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				// Only the request that was created is non-null, so the footer is removed when
				// that request reports no next list, and later taps can no longer reach a footer.
				if ( (mSearchVideoRequest != null && mSearchVideoRequest.isNextList() == false)
					|| (mPopularVideoRequest != null && mPopularVideoRequest.isNextList() == false) ){
					mListView.removeFooterView(mNextRequestView);
				}
				
				// resulttype selects which MyApplication list receives the adapter's items.
				if(resulttype==0)
					((MyApplication) getActivity().getApplication()).setVideoItems(mListAdapter.getmItems());
				else{
					((MyApplication) getActivity().getApplication()).setCatvideoItems(mListAdapter.getmItems());
				}
			}else if(result == HttpRequest.ResultCode.FAILURE){
				// On FAILURE the list is hidden, and the fail message is shown in the common text
				// view if the layout has one.
				mListView.setVisibility(View.INVISIBLE);
				TextView text = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
				if ( text != null ) {
					text.setText(R.string.fail_video);
					text.setVisibility(View.VISIBLE);
				}
			}else{
				// Any other result code shows the parent activity's network error dialog, and its
				// button leads to the same fail message.
				getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListView.setVisibility(View.INVISIBLE);
						TextView text = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
						if ( text != null ) {
							text.setText(R.string.fail_video);
							text.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}
	/**
	 * Handles a karaoke-server reply. Its items are appended to the adapter's list and remembered
	 * in server_listitems, and then the search is sent, so the search reply is later shown after
	 * them.
	 */
	private KaraokeServerManager.ServerRequestListener listener= new KaraokeServerManager.ServerRequestListener() {
		@Override
		public void onFinish(String action, String result) {
			if ( getActivity() == null || "ERROR".equals(result)) return;
			try {
				// the response text arrives as ISO-8859-1 and is re-decoded as UTF-8
				result = new String( result.getBytes("ISO-8859-1"), "UTF-8" );
				Gson objectGson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(result));
				reader.setLenient(true);

				Type type = new TypeToken<List<VideoItem>>() {}.getType();
				List<VideoItem> items = objectGson.fromJson(reader, type);

				// A null adapter list is replaced by a new empty one.
				List<VideoItem> olditems = mListAdapter.getVideoItems();
				if (olditems == null){
					olditems = new ArrayList<VideoItem>();
				}
				olditems.addAll(items);
				server_listitems = items;
				mListAdapter.setVideoItems(olditems);
				mListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				((MyApplication) getActivity().getApplication()).setPlVideoItems(olditems);
				// The search starts only after the server items are in place, so
				// VideosRequestListenerEx finds server_listitems already set.
				resuestSearchList();
			} catch (UnsupportedEncodingException e) {
				// A reply that fails to decode or parse is only logged, and no search is started.
				e.printStackTrace();
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};
}
