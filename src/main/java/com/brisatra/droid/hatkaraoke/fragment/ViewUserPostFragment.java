/*
 * Lists recorded karaoke posts fetched from the karaoke server and opens the one the user taps.
 * The arguments pick the query. A day_ago of 1 or more asks once for up to 100 liked posts over
 * that span; otherwise the user's posts in cat_id are paged 50 at a time. The shared listener
 * turns each JSON reply into VideoItems, appends them to the adapter's list, keeps that list in
 * itemList and hands it to MyApplication. Tapping the footer row asks for the next page, and
 * tapping a post either opens its postID as a link or moves to PlayRecordFragment.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.view.UserRecordListAdapter;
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

public class ViewUserPostFragment extends MyBaseFragment implements AdapterView.OnItemClickListener{
	private ListView mListView = null;
	private UserRecordListAdapter mListAdapter = null;
	private View mNextRequestView = null;
	/**
	 * Start of the next user-post page; it stays 0 for the first request and grows by 50 in
	 * requestMoreVideo.
	 */
	private int offset;
	/**
	 * Length of the liked-post window read from KEY_DAY_AGO; any value of 1 or more selects the
	 * liked-post query and turns off paging, and the values 1, 7 and 30 also choose a fixed title.
	 */
	private long day_ago;
	/**
	 * Every item loaded so far; when it is already set, onActivityCreated shows it again instead
	 * of sending a new request.
	 */
	private List<VideoItem> itemList;
	public final static String KEY_USER_ID="KEY_USER_ID";
	public final static String KEY_USER_NAME="KEY_USER_NAME";
	private String user_id="0";
	private String user_name="";
	private String cat_id="0";
	public final static String KEY_DAY_AGO="KEY_DAY_AGO";
	public final static String KEY_CAT_ID="KEY_CAT_ID";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_detail_post, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// With no argument bundle, user_id and cat_id stay "0", user_name stays empty and day_ago
		// stays 0, which selects the user-post query; a bundle that lacks one of the string keys
		// sets that field to null.
		Bundle bundle = getArguments();
		if (bundle != null){
			user_id = bundle.getString(KEY_USER_ID);
			user_name = bundle.getString(KEY_USER_NAME);
			day_ago = bundle.getLong(KEY_DAY_AGO);
			cat_id = bundle.getString(KEY_CAT_ID);
		}

		mListAdapter = new UserRecordListAdapter(getActivity());

		mListView = (ListView) getActivity().findViewById(R.id.list_detail);
		// The footer row comes after the last post, so its click position equals the adapter's
		// item count, and onItemClick uses that to ask for more.
		mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.list_next_row, null);
		mListView.addFooterView(mNextRequestView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setVisibility(View.INVISIBLE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// During a fling the adapter is told it is scrolling; any other state clears the
				// flag and redraws the rows so they are bound again with the flag off.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) { 
					mListAdapter.isScroll=true;
                } else {
                	mListAdapter.isScroll=false;
                	mListAdapter.notifyDataSetChanged();
                }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		// itemList lives on this instance, so coming back to the fragment reuses the loaded posts
		// rather than requesting them again.
		if(itemList != null){
			mListAdapter.setVideoItems(itemList);
			mListAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}else{
			KaraokeServerManager server = new KaraokeServerManager(getContext());
			server.listener = listener;
			// A day_ago of 1 or more sends one request for 100 liked posts; otherwise it asks for
			// a page of 50 of the user's posts at the current offset.
			if(day_ago>=1)
				server.startGetLikePost(day_ago, 100);
			else
				server.startGetUserPost(50, offset, user_id, cat_id);
		}
		
		Button backButton = (Button) getActivity().findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
	}
	/**
	 * Only the user-post query pages. The offset moves 0, 50, ... up to 600; at 600 the check 600
	 * <= 590 fails, so at most 13 pages (650 posts) are asked for.
	 */
	private void requestMoreVideo() {
		if(day_ago<1){
			if(offset<=590){
				offset+=50;
				KaraokeServerManager server = new KaraokeServerManager(getContext());
				server.listener = listener;
				server.startGetUserPost(50, offset, user_id, cat_id);
			}
		}
		
	}
	/**
	 * Handles each server reply for both queries; a reply of "ERROR", or one that arrives after
	 * the fragment has left its activity, is dropped.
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

				// Gson fills the RecordItem fields by matching their names to the JSON keys.
				Type type = new TypeToken<List<RecordItem>>() {}.getType();
				List<RecordItem> items = objectGson.fromJson(reader, type);
				// An empty reply parses to null: a page with no posts.
				if (items == null) {
					items = new ArrayList<RecordItem>();
				}

				// New posts are appended to what the adapter already holds, so each page extends
				// the list rather than replacing it.
				List<VideoItem> olditems = mListAdapter.getVideoItems();
				if (olditems == null){
					olditems = new ArrayList<VideoItem>();
				}
				for(RecordItem recordItem : items){
					VideoItem item = new VideoItem();
					// Values are kept in VideoItem slots with other names: author_id goes in the
					// channel title, author in the duration, and the first part of post_content in
					// the view count. onItemClick reads them back from the same slots.
					item.setId(recordItem.yId);
					item.setPostID(recordItem.postID);
					// The thumbnail address is built from yId alone.
					item.setThumbnailsUrl("https://i.ytimg.com/vi/"+recordItem.yId+"/default.jpg");
					item.setTitle(recordItem.mTitle);
					item.setChannelTitle(recordItem.author_id);
					item.setLikeCount(recordItem.like_count);
					item.setDuration(recordItem.author);
					// A link with exactly one slash gets the author id put before its file part;
					// for example "rec/song.mp3" with author_id "12" gives "rec/12_song.mp3". Any
					// other shape leaves the video link unset.
					if(recordItem.link!=null){
						String link[]=recordItem.link.split("/");
						if(link.length==2){
							item.setVideoLink(link[0]+"/"+recordItem.author_id+"_"+link[1]);
						}
					}
					// Only content that contains <br> sets the view count, and it takes the text
					// before the first <br>; for example "abc<br>def" gives "abc".
					String post_split[]=recordItem.post_content.split("<br>");
					if(post_split!=null && post_split.length>1){
						item.setViewCount(post_split[0]);
					}
					olditems.add(item);
				}
				itemList = olditems;
				mListAdapter.setVideoItems(olditems);
				mListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
				((MyApplication) getActivity().getApplication()).setPlVideoItems(olditems);
				
			} catch (UnsupportedEncodingException e) {
				// A reply that fails to decode or parse is only logged, and the list stays as it
				// was.
				e.printStackTrace();
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		
		getParentActivity().prepareScreen();
		setFullScreen(false);
	}
	@Override
	public FrameDecoration getFrameDecoration() {
		// The title comes from day_ago first (1, 7 or 30), then from cat_id ("0", "1", "3", "4" or
		// "8"). Any other combination shows user_name; for example day_ago 2 with cat_id "5" shows
		// the user's name.
		FrameDecoration frameDecoration = new FrameDecoration();

		if (day_ago == 1) {
			frameDecoration.setTitleString("Top Trong Ngày");
		} else if (day_ago == 7) {
			frameDecoration.setTitleString("Top Trong Tuần");
		} else if (day_ago == 30) {
			frameDecoration.setTitleString("Top Trong Tháng");
		} else if (cat_id != null && cat_id.equalsIgnoreCase("0")) {
			frameDecoration.setTitleString("Mới Tải Lên");
		} else if (cat_id != null && cat_id.equalsIgnoreCase("1")) {
			frameDecoration.setTitleString("Tuyển Chọn");
		} else if (cat_id != null && cat_id.equalsIgnoreCase("3")) {
			frameDecoration.setTitleString("Nhạc Trẻ");
		} else if (cat_id != null && cat_id.equalsIgnoreCase("4")) {
			frameDecoration.setTitleString("Nhạc Trữ Tình");
		} else if (cat_id != null && cat_id.equalsIgnoreCase("8")) {
			frameDecoration.setTitleString("Nhạc Rap");
		} else{
			frameDecoration.setTitleString(user_name);
		}
		frameDecoration.setBackLabelStringResId(R.string.list);
		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);

		return frameDecoration;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int footerCount = mListView.getFooterViewsCount();
		// A click at the position equal to the item count is the footer row, and it loads the next
		// page.
		if(position == mListAdapter.getVideoItemCount() && footerCount > 0){
			requestMoreVideo();
		}else if(mListAdapter.getVideoItem(position).getChannelTitle().equalsIgnoreCase("1")){
			String link = mListAdapter.getVideoItem(position).getPostID();
			if(link!=null){
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					anfe.printStackTrace();
				}
			}
		}else{
			// Other posts go to PlayRecordFragment with the values stored in the VideoItem slots
			// when the reply was parsed, so the getter names here differ from the keys they fill.
			Bundle bundle = new Bundle();
			PlayRecordFragment nextFragment = new PlayRecordFragment();
			bundle.putString(PlayRecordFragment.KEY_POST_ID, mListAdapter.getVideoItem(position).getPostID());
			bundle.putString(PlayRecordFragment.KEY_FILE_URL, mListAdapter.getVideoItem(position).getVideoLink());
			bundle.putString(PlayRecordFragment.KEY_USER_ID, mListAdapter.getVideoItem(position).getChannelTitle());
			bundle.putString(PlayRecordFragment.KEY_POST_CONTENT, mListAdapter.getVideoItem(position).getViewCount());
			bundle.putString(PlayRecordFragment.KEY_USER_NAME, mListAdapter.getVideoItem(position).getDuration());
			bundle.putString(PlayRecordFragment.KEY_POST_TITLE, mListAdapter.getVideoItem(position).getTitle());
			bundle.putString(PlayRecordFragment.KEY_POST_LIKE, mListAdapter.getVideoItem(position).getLikeCount());
			bundle.putString(PlayRecordFragment.KEY_YOUTUBE_ID, mListAdapter.getVideoItem(position).getId());
			nextFragment.setArguments(bundle);            
			replacePrimaryFragment(nextFragment, true);
		}
	}
	/**
	 * Shape of one post in the server's JSON reply; Gson sets these fields by name.
	 */
	class RecordItem{
		public String yId;
		public String postID;
		public String mTitle;
		public String author_id;
		public String startTime;
		public String post_content;
		public String endTime;
		public String author;	
		public String like_count;
		public String link;
	}

}
