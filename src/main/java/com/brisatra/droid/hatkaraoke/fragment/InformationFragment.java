/*
 * Runs a screen with two panels that toggle: a paged list of recent user recordings fetched from
 * the karaoke server, and a fixed eleven-row menu that opens category, top-chart, terms, website
 * and guide destinations. onCreateView wires the buttons and creates kserver and mPref;
 * onActivityCreated attaches the server listener, builds the recordings list with a load-more
 * footer, and either reuses the cached itemList or requests the first page of 50 posts. Server
 * replies come back through listener.onFinish, which handles login, registration and post pages by
 * action name. Login state is the user id stored in MyPreferences, with "-1" meaning logged out.
 * The state field remembers which panel is visible.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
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

public class InformationFragment extends MyBaseFragment {
	/**
	 * Set in onAttach by casting the host activity, so this fragment must be attached to a
	 * MainActivity or the cast throws.
	 */
	private MainActivity context;
	ListView listInfor;
	private Button mBtnLogin = null;
	private Button mBtnShare = null;
	private Button mBtnRate = null;
	private Button mBtnRecord = null;
	/**
	 * Read by AppInfoAdapter when it binds the terms and guide rows; updated from the
	 * configuration in onActivityCreated and onConfigurationChanged.
	 */
	private boolean mIsPortrait = false;

	/**
	 * Row indexes for listInfor. AppInfoAdapter.getView and listViewOnClick both switch on these,
	 * so a row's title and its click target stay matched. Adding a row needs a new constant here
	 * and a higher NUMBER_ELEMENT_IN_LISTVIEW.
	 */
	private static final int POSITION_OF_COLLECTION = 0;
	private static final int POSITION_OF_NEW_UPLOAD = 1;
	private static final int POSITION_OF_TOP_MONTH = 2;
	private static final int POSITION_OF_TOP_WEEK = 3; 
	private static final int POSITION_OF_TOP_DAY = 4;
	private static final int POSITION_OF_NHAC_TRE = 5;
	private static final int POSITION_OF_TRU_TINH = 6;
	private static final int POSITION_OF_TRU_RAP = 7;
	private static final int POSITION_OF_VERSION_TEXT = 8;
	private static final int POSITION_OF_TERM_OF_USE_TEXT = 9;
	private static final int POSITION_OF_OPERATION_GUIDE = 10;
	private static final int NUMBER_ELEMENT_IN_LISTVIEW = 11;
	/**
	 * Default constructor.
	 */
	public InformationFragment() {
		super();
	}

	private MyPreferences mPref;

	private ListView mListView = null;
	private UserRecordListAdapter mListAdapter = null;
	private View mNextRequestView = null;
	/**
	 * Paging offset for user posts. It starts at 0 and grows by 50 on each requestMoreVideo call.
	 */
	private int offset;
	/**
	 * Accumulated recordings from every page received. It outlives the view, so a recreated view
	 * shows these items again instead of fetching from offset 0.
	 */
	private List<VideoItem> itemList;
	private Button recent_btn=null;
	private Button collection_btn=null;
	/**
	 * True while the menu panel (listInfor) is shown and false for the recordings list;
	 * onActivityCreated uses it to restore the same panel.
	 */
	private boolean state = false;
	@Override
	public void onAttach(Activity context) {
		this.context = (MainActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// There is no option startSearch supported in this fragment.
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_netvideo_information,
				container, false);
		mPref = new MyPreferences(getContext());
		// kserver only gets its listener in onActivityCreated, which is why the first fetch is
		// started there and not here.
		kserver = new KaraokeServerManager(this.getContext());	
		mBtnRate = (Button) view.findViewById(R.id.btnrateapp);
		mBtnRate.setOnClickListener(ratelistener);
		mBtnLogin = (Button) view.findViewById(R.id.btnLoginLogOut);
		mBtnLogin.setOnClickListener(loginListener);
		mBtnRecord = (Button) view.findViewById(R.id.btnRecordUpload);
		mBtnRecord.setOnClickListener(uploadRecordLisenter);
		mBtnShare = (Button) view.findViewById(R.id.btnshare);
		mBtnShare.setOnClickListener(shareListener);
		// Must run after mPref is created, because isLoggedIn reads it.
		changeLoginText();
		recent_btn=(Button)view.findViewById(R.id.recent_post_btn);
		recent_btn.setOnClickListener(recent_click_listener);
		collection_btn=(Button)view.findViewById(R.id.collection_btn);
		collection_btn.setOnClickListener(collection_click_listener);
		listInfor=(ListView)view.findViewById(R.id.listInfo);
		// The adapter holds no data; its row count is fixed by getCount, and each row is drawn
		// from its position alone.
		AppInfoAdapter listAdapter = new AppInfoAdapter(context, R.layout.item_info);
		listInfor.setAdapter(listAdapter);
		listInfor.setOnItemClickListener(listViewOnClick);
		setCurrentNegotiationState();
		return view;
	}
	/**
	 * Handles taps on the recordings list, where the footer row loads the next page and any other
	 * row opens the recording.
	 */
	private AdapterView.OnItemClickListener listSongItemOnClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,
				View v,
				int position,
				long id) {
			int footerCount = mListView.getFooterViewsCount();
			// The footer comes right after the last video item, so its position equals the item
			// count. With 50 items, positions 0–49 are recordings and position 50 is the footer.
			if(position == mListAdapter.getVideoItemCount() && footerCount > 0) {
				requestMoreVideo();
			} else {
				// Channel title "1" marks an external link stored in the post ID
				if(mListAdapter.getVideoItem(position).getChannelTitle().equalsIgnoreCase("1")){
					// In this case the post ID holds a URL. If no app can open it, the exception
					// is only printed and nothing else happens.
					String link= mListAdapter.getVideoItem(position).getPostID();
	                if (link!= null) {
	                    try {
	                        Intent home = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
	                        startActivity(home);
	                    } catch(ActivityNotFoundException anfe) {
	                        anfe.printStackTrace();
	                    }
	                }
				}else{
					// The VideoItem fields are filled in onFinish, where the channel title holds
					// the author id, the view count holds the first part of the post content, and
					// the duration holds the author name. That is why they map to these keys.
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
		}};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Lets MainActivity report login results here, so the login button text can be refreshed.
		getParentActivity().setCallbackListener(mCallbackListener);
		// Must be set before startGetUserPost below, or the reply has no listener to reach
		// onFinish.
		kserver.listener = listener;
		// Sets mIsPortrait from the current configuration before the menu rows are first drawn.
		setEnableByOrientation(getResources().getConfiguration().orientation);
		mListAdapter = new UserRecordListAdapter(getActivity());
		mListView = (ListView) getActivity().findViewById(R.id.list_detail);
		mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(
				R.layout.list_next_row, null);
		
		// The footer is added before setAdapter, because older Android versions reject
		// addFooterView once an adapter is set.
		mListView.addFooterView(mNextRequestView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(listSongItemOnClick);
		mListView.setVisibility(View.INVISIBLE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// While a fling is in progress, the adapter's isScroll flag is raised. Once
				// scrolling settles, the flag is cleared and the rows are redrawn, so rows bound
				// during the fling are bound again with the flag off.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mListAdapter.isScroll = true;
				} else {
					mListAdapter.isScroll = false;
					mListAdapter.notifyDataSetChanged();
				}
			}
		});
		// A recreated view reuses the cached pages. Otherwise the first page of 50 is requested at
		// the current offset, which is 0 on first creation.
		if(itemList!=null) {		
			mListAdapter.setVideoItems(itemList);
			mListAdapter.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}else {
			kserver.startGetUserPost(50, offset, "0", "0");
		} 
		// Restores the panel that was showing before; this overrides the INVISIBLE set on
		// mListView above.
		if (state) {			
			recent_btn.setSelected(false);
			collection_btn.setSelected(true);
			mListView.setVisibility(View.GONE);
			listInfor.setVisibility(View.VISIBLE);			
		}else {
			recent_btn.setSelected(true);
			collection_btn.setSelected(false);
			mListView.setVisibility(View.VISIBLE);
			listInfor.setVisibility(View.GONE);
		}
	}

	@Override
	public FrameDecoration getFrameDecoration() {
		// Tells the host frame what title to show and which bottom button setting to use while
		// this fragment is on top.
		FrameDecoration frameDecoration = new FrameDecoration();
		frameDecoration.setTitleString("Karaoke - Idol");
		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
		return frameDecoration;
	}

	private void setCurrentNegotiationState() {
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This only updates the flag. Menu rows pick up the new value the next time getView binds
		// them.
		setEnableByOrientation(newConfig.orientation);
	}

	/**
	 * Portrait sets the flag and landscape clears it; other orientations leave it as it was.
	 */
	private void setEnableByOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
		}
	}
    /**
     * Moves the offset forward by 50 and fetches that page with a new KaraokeServerManager wired
     * to the same listener, so the reply is appended in onFinish. The check allows offset 400 to
     * become 450, and every later call does nothing, so pages start at offsets 0 through 450. The
     * offset advances before the request, so a request that fails still moves it on.
     */
    private void requestMoreVideo() {
        if (offset <= 400) {
            offset += 50;
            KaraokeServerManager server = new KaraokeServerManager(getContext());
    		server.listener=listener;
    		server.startGetUserPost(50, offset,"0","0");
        }
    }
    private boolean getLoginStatus(){
		// Reads a flag from the default SharedPreferences, which is false when unset. The rest of
		// this class uses the stored user id in mPref instead.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean(
				"com.zennolor.asc.cse.lch.netvideo4dp.loginstatus", false);
    }
    private void changeLoginText(){
    	// The button is normally found in onCreateView; this lookup in the activity's views runs
    	// only when that field is still null.
    	if(mBtnLogin==null)
    		mBtnLogin=(Button) getActivity().findViewById(R.id.btnlogin);
    	if(isLoggedIn())
    		mBtnLogin.setText(getResources().getString(R.string.logout));
    	else
    		mBtnLogin.setText(getResources().getString(R.string.login));
    }
    private  boolean isLoggedIn(){
    	// "-1" is the logged-out value written on logout. Any other stored value counts as a
    	// logged-in user id.
    	return !mPref.getLoginUser().equalsIgnoreCase("-1");
    }
	/**
	 * Public entry point for relabelling the login button after a login elsewhere.
	 */
	public void onSuccessLogin() {
		changeLoginText();
	}
    /**
     * Shows the menu panel, hides the recordings, and records the choice in state so the same
     * panel comes back when the view is recreated.
     */
    private View.OnClickListener collection_click_listener= new View.OnClickListener() {			
    	@Override
		public void onClick(View v) {
    		mListView.setVisibility(View.GONE);
    		listInfor.setVisibility(View.VISIBLE);
    		recent_btn.setSelected(false);
			collection_btn.setSelected(true);
			state=true;
		}
	};
    /**
     * Shows the recordings list, hides the menu panel, and clears state.
     */
    private View.OnClickListener recent_click_listener= new View.OnClickListener() {			
    	@Override
		public void onClick(View v) {
    		mListView.setVisibility(View.VISIBLE);
    		listInfor.setVisibility(View.GONE);
    		recent_btn.setSelected(true);
			collection_btn.setSelected(false);
			state=false;
		}
	};
    private View.OnClickListener loginListener = new View.OnClickListener() {			
    	@Override
		public void onClick(View v) {
    		// Logging out writes "-1" between edit and commit and then relabels the button.
    		// Logging in opens the credentials dialog, and the result arrives later in onFinish as
    		// TASKLOGIN.
    		if(isLoggedIn()){
    			mPref.edit();
    			mPref.setLoginUser("-1");
    			mPref.commit();
    			changeLoginText();
    		}else {
    			startLogin(0);
			}
		}
	};
	private View.OnClickListener uploadRecordLisenter = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {
			// When no user is logged in, this runs the login button's handler directly; passing
			// null is fine because that handler ignores its view.
			if (mPref.getLoginUser().equalsIgnoreCase("-1")) {
				loginListener.onClick(null);
			} else {
				// For a logged-in user, this opens UserInforFragment for the stored user id.
				Bundle bundle = new Bundle();
				bundle.putString(UserInforFragment.KEY_USER_ID, mPref.getLoginUser());
				bundle.putString(UserInforFragment.KEY_USER_NAME, "Trang của bạn");
				UserInforFragment nextFragment = new UserInforFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}
		}
	};
	
	private View.OnClickListener ratelistener = new View.OnClickListener() { 
		@Override
		public void onClick(View v) {			
			// Opens ViewUserPostFragment with user id "0" and a fixed title.
			Bundle bundle = new Bundle();
			bundle.putString(ViewUserPostFragment.KEY_USER_ID, "0");					
			bundle.putString(ViewUserPostFragment.KEY_USER_NAME, "Đã tải lên");
			ViewUserPostFragment nextFragment = new ViewUserPostFragment();
			nextFragment.setArguments(bundle);
			replacePrimaryFragment(nextFragment, true);
		}
	};

	private View.OnClickListener shareListener = new View.OnClickListener() {
		public void onClick(View view) {
			String shareBody = "VietKaraoke-Thoa thich hat ho \n https://play.google.com/store/apps/details?id=com.brisatra.droid.hatkaraoke";
			// Sends a plain-text share through a chooser, with a fixed subject and body.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "VietKaraoke");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			startActivity(Intent.createChooser(sharingIntent, "Share VietKaraoke"));
		}
	};
	/* ============================== MainActivity-Fragment ==================================*/
	private MainActivity.FragmentCallbackListener mCallbackListener = new MainActivity.FragmentCallbackListener() {

		@Override
		public void onTrackDown() {
		}

		@Override
		public void onTrackUp() {
		}

		@Override
		public void onLongTrackDown() {
		}

		@Override
		public void onLongTrackUp() {
		}

		@Override
		public void onResultUpdateYouTube() {
		}

		@Override
		public void onSuccessLogin() {
			// Among all these callbacks, only a successful login does something: it relabels the
			// login button the same way onSuccessLogin does.
			changeLoginText();
		}

		@Override
		public void onFailureLogin() {
		}

		@Override
		public void onReceiveDriving(boolean isDriving) {
		}
	};
	/**
	 * Used for login, registration and the first page of posts. requestMoreVideo creates its own
	 * instances, but they report to the same listener.
	 */
	private KaraokeServerManager kserver;
	/**
	 * Dispatches on the action name, ignoring case. Each branch treats result as a plain string: a
	 * user id or an error word for the account actions, and a JSON array for post pages.
	 */
	private KaraokeServerManager.ServerRequestListener listener=new KaraokeServerManager.ServerRequestListener() {
		
		@Override
		public void onFinish(String action, String result) {
			
			// For TASKLOGIN, the result is either "ERROR" or the new user id. On success the id is
			// stored, which makes isLoggedIn true, and the button is relabelled. A dialog reports
			// the outcome in both cases.
			if (action.equalsIgnoreCase("TASKLOGIN")) { // login process
				Log.d("bdc", "UserID: " + result);				
				AlertDialog.Builder notiDlg = new AlertDialog.Builder(getContext());
				if (result.equalsIgnoreCase("ERROR")) {
					notiDlg.setTitle("Đăng nhập lỗi ");
					notiDlg.setMessage("Không thể đăng nhập hệ thống \n Vui lòng đăng nhập lại");
				} 
				else{
					notiDlg.setTitle("Đăng nhập thành công  ");
					notiDlg.setMessage("Vui lòng chọn bài hát để tải lên hệ thống.");					
					mPref.edit();
					mPref.setLoginUser(result);
					mPref.commit();
					changeLoginText();
				}
				notiDlg.setPositiveButton("OK", null);
				notiDlg.show();
			}else if (action.equalsIgnoreCase("TASKREGISTER")) { // register process
				Log.d("bdc", "UserID: " + result);				
				AlertDialog.Builder notiDlg = new AlertDialog.Builder(getContext());
				if (result.equalsIgnoreCase("ERROR")) {
					notiDlg.setTitle("Đăng ký lỗi ");
					notiDlg.setMessage("Không thể đăng ký tài khoản mới \n Vui lòng thử lại!");
					notiDlg.setPositiveButton("OK", null);
				} 
				else if (result.equalsIgnoreCase("existing_user_login")||result.equalsIgnoreCase("existing_user_email")) {
					notiDlg.setTitle("Không thể đăng ký mới  ");
					notiDlg.setMessage("Tên hoặc email đã tồn tại\n vui lòng chọn tên khác !");
					notiDlg.setPositiveButton("OK", null);
				}
				else{
					notiDlg.setTitle("Đăng ký thành công  ");
					notiDlg.setMessage("Vui lòng chọn bài hát để tải lên hệ thống.");					
					mPref.edit();
					mPref.setLoginUser(result);
					mPref.commit();
					changeLoginText();
					notiDlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {										
						}							
					});
				}				
				notiDlg.show();
			}else if (action.equalsIgnoreCase("TASKPOST")) {
				// The post id is only logged; the screen does not change.
				Log.d("bdc", "PostID: " + result);				
				
			}else if (action.equalsIgnoreCase("TASK_USER_POST")) {
				try {
					// Turns the reply's characters back into bytes as ISO-8859-1 and decodes those
					// bytes as UTF-8. This repairs a UTF-8 body that was read as Latin-1. For
					// example, "é" arrives as the two characters "Ã©" and comes out as "é" again.
					String jsonString = new String(result.getBytes("ISO-8859-1"), "UTF-8");
					Gson objectGson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(jsonString));
					// Lenient mode makes Gson accept JSON that strict parsing would reject.
					reader.setLenient(true);
					Type type = new TypeToken<List<ViewUserPostFragment.RecordItem>>() {}.getType();
					List<ViewUserPostFragment.RecordItem> items = objectGson.fromJson(reader, type);
					// An empty reply parses to null: a page with no posts.
					if (items == null) {
						items = new ArrayList<ViewUserPostFragment.RecordItem>();
					}

					// New posts are appended to the items the adapter already holds, which is what
					// lets each requestMoreVideo page grow the list; the first page starts from an
					// empty list.
					List<VideoItem> olditems = mListAdapter.getVideoItems();

					if (olditems == null) {
						olditems = new ArrayList<VideoItem>();
					}
					// Each server record becomes a VideoItem. Several fields are reused for other
					// data, and PlayRecordFragment's arguments are read back from them when a row
					// is tapped.
					for (ViewUserPostFragment.RecordItem recordItem : items) {
						VideoItem item = new VideoItem();
						item.setId(recordItem.yId);
						item.setPostID(recordItem.postID);
						// The thumbnail URL is built from the record's video id.
						item.setThumbnailsUrl("https://i.ytimg.com/vi/"+ recordItem.yId + "/default.jpg");
						item.setTitle(recordItem.mTitle);
						item.setChannelTitle(recordItem.author_id);
						item.setLikeCount(recordItem.like_count);
						item.setDuration(recordItem.author);
						// Only a link with exactly one "/" is used; the author id and an
						// underscore are put before the file part. For example, "abc/song.mp3"
						// with author id "12" becomes "abc/12_song.mp3". Any other shape leaves
						// the video link unset.
						if (recordItem.link != null) {
							String[] link = recordItem.link.split("/");
							if (link.length == 2){
								String videoLink = link[0] + "/"
										+ recordItem.author_id + "_" + link[1];
								item.setVideoLink(videoLink);
							}
						}
						// The view count field is set only when the content has at least one
						// "<br>". For example, "hello<br>world" stores "hello", while "hello"
						// alone stores nothing.
						String[] postContent = recordItem.post_content.split("<br>");
						if (postContent != null && postContent.length > 1) {
							item.setViewCount(postContent[0]);
						}
						olditems.add(item);
					}
					// The same list reference goes to itemList, to the adapter, and to
					// MyApplication.
					itemList=olditems; 
					mListAdapter.setVideoItems(olditems);
					mListAdapter.notifyDataSetChanged();
					((MyApplication) getActivity().getApplication())
							.setPlVideoItems(olditems);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JsonIOException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}			
			}
		}
	};
	 /**
	  * Shows the login dialog. The login button sends the entered name and password to the server,
	  * and the reply comes back later as TASKLOGIN. The register button switches to the
	  * registration dialog and passes position through unchanged.
	  */
	 private void startLogin(int position) {
	        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.login_dialog, null);
	        final EditText editName = (EditText) textEntryView.findViewById(R.id.txt_username);
	        final EditText editPass = (EditText) textEntryView.findViewById(R.id.txt_password);

	        new AlertDialog.Builder(getActivity()).setTitle("Đăng nhập").setView(textEntryView)
	                .setPositiveButton("Đăng nhập", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        String username = editName.getText().toString();
	                        String pass = editPass.getText().toString();
	                        kserver.startLogin(username, pass);
	                    }
	                }).setNegativeButton("Huỷ", null)
	                .setNeutralButton("Đăng ký", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        startRegisterAcount(position);
	                    }
	                }).show();
	    }

	    /**
	     * Shows the registration dialog. Its positive button is given an empty handler here and
	     * then replaced after show, so invalid input can keep the dialog open.
	     */
	    private void startRegisterAcount(int position) {
	        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.register_dialog, null);
	        final EditText editName = (EditText) textEntryView.findViewById(R.id.txt_username);
	        final EditText editPass = (EditText) textEntryView.findViewById(R.id.txt_password);
	        final EditText editEmail = (EditText) textEntryView.findViewById(R.id.txt_email);
	        final TextView errorText = (TextView) textEntryView.findViewById(R.id.errorText);
	        AlertDialog.Builder postDlg = new AlertDialog.Builder(getActivity());
	        postDlg.setTitle("Nhập thông tin đăng ký").setView(textEntryView)
	                .setPositiveButton("Đăng ký", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                })
	                .setNegativeButton("Huỷ", null);
	        AlertDialog dialog=postDlg.create();
	        // The dialog must be shown before getButton, because AlertDialog creates its buttons
	        // only when it is shown.
	        dialog.show();

	        // Replace the positive button handler so the dialog stays open on invalid input
	        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);        
	        button.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    String username = editName.getText().toString();
	                    String pass = editPass.getText().toString();
	                    String email = editEmail.getText().toString();
	                    // Checks run in order: a name of at least 3 characters, a password of at
	                    // least 3, then an email longer than 3 characters that contains "@". For
	                    // example, a name of "ab" stops at the first check, and an email of "a@b"
	                    // fails the last one. Only input that passes all three sends startRegister
	                    // and closes the dialog; the reply comes back as TASKREGISTER.
	                    if (username.length() < 3) {
	                        errorText.setText( "Tên đăng ký không hợp lệ");
	                        errorText.setVisibility(View.VISIBLE);
	                    } else if (pass.length() < 3) {
	                    	errorText.setText( "Mật khẩu lớn hơn 3 ký tự");
	                    	errorText.setVisibility(View.VISIBLE);
	                    } else if (email.length() > 3 && email.contains("@")) {
	                        kserver.startRegister(username, pass, email);
	                        dialog.dismiss();
	                    } else {
	                    	errorText.setText( "Địa chỉ Email không hợp lệ");
	                    	errorText.setVisibility(View.VISIBLE);
	                    }
	                }
	            });
	    }

	    private void hideKeyboard() {
	        // Sets the host window's soft input mode so the keyboard is kept hidden.
	        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    }
	/* ============================ ListView ItemOnClick ============================ */
	private AdapterView.OnItemClickListener listViewOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View v,
				int position,
				long id) {
			switch (position) {
			case POSITION_OF_NEW_UPLOAD:{
				Bundle bundle = new Bundle();
				bundle.putString(ViewUserPostFragment.KEY_USER_ID, "0");					
				bundle.putString(ViewUserPostFragment.KEY_CAT_ID, "0");
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_COLLECTION:{
				Bundle bundle = new Bundle();
				bundle.putString(ViewUserPostFragment.KEY_USER_ID, "0");					
				bundle.putString(ViewUserPostFragment.KEY_CAT_ID, "1");
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}
				break;			
			// The three TOP rows pass only a day window through KEY_DAY_AGO: 1 for day, 30 for
			// month and 7 for week. They pass no user or category id.
			case POSITION_OF_TOP_DAY: {
				Bundle bundle = new Bundle();				
				bundle.putLong(ViewUserPostFragment.KEY_DAY_AGO, 1);
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_TOP_MONTH:{
				Bundle bundle = new Bundle();				
				bundle.putLong(ViewUserPostFragment.KEY_DAY_AGO, 30);
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_TOP_WEEK:{
				Bundle bundle = new Bundle();				
				bundle.putLong(ViewUserPostFragment.KEY_DAY_AGO, 7);
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_NHAC_TRE:{
				Bundle bundle = new Bundle();
				bundle.putString(ViewUserPostFragment.KEY_USER_ID, "0");					
				bundle.putString(ViewUserPostFragment.KEY_CAT_ID, "3");
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_TRU_TINH:{
				Bundle bundle = new Bundle();
				bundle.putString(ViewUserPostFragment.KEY_USER_ID, "0");					
				bundle.putString(ViewUserPostFragment.KEY_CAT_ID, "4");
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_TRU_RAP:{
				Bundle bundle = new Bundle();
				bundle.putString(ViewUserPostFragment.KEY_USER_ID, "0");					
				bundle.putString(ViewUserPostFragment.KEY_CAT_ID, "8");
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_VERSION_TEXT:{
                // The version row opens the website address in a viewer app with ACTION_VIEW.
                Intent home = new Intent(Intent.ACTION_VIEW,Uri.parse("http://app-website.example"));
                startActivity(home);
			}break;
			case POSITION_OF_TERM_OF_USE_TEXT:{
				Bundle bundle = new Bundle();
				// The terms row opens TermOfUseFragment with an empty argument bundle.
				TermOfUseFragment nextFragment = new TermOfUseFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}break;
			case POSITION_OF_OPERATION_GUIDE:{
				// The guide row opens the app's listing page with ACTION_VIEW.
				Intent intent = new Intent(Intent.ACTION_VIEW, 
	                    Uri.parse("https://play.google.com/store/apps/details?id=com.brisatra.droid.hatkaraoke"));
			    startActivity(intent);
			}break;
			}
			((Button) getActivity().findViewById(R.id.backButton)).setVisibility(View.GONE);
		}	
	};
	/* ======================= ListView Custom ==================== */
	private class AppInfoAdapter extends ArrayAdapter<Void> {

		public AppInfoAdapter(Context context, int textViewResourceId) {
			// The resource id is handed to ArrayAdapter, but getView inflates item_info itself.
			super(context, textViewResourceId);
		}
		@Override
		public int getCount() {
			// The count is fixed at eleven, so the rows do not depend on the adapter's empty
			// backing list.
			return NUMBER_ELEMENT_IN_LISTVIEW;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when there is one; otherwise a new item_info row is
			// inflated.
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_info, parent, false);
				if (view == null) {
					return view;
				}
			}
			TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
			TextView versionTv = (TextView) view.findViewById(R.id.tv_version);
			// The version text is hidden on every bind, because a recycled row may come from the
			// version row, which shows it.
			versionTv.setVisibility(View.GONE);
			switch (position) {
			case POSITION_OF_COLLECTION:
				titleTv.setText("Tuyển Chọn");
				break;
			case POSITION_OF_NEW_UPLOAD:
				titleTv.setText("Mới Tải Lên");
				break;
			case POSITION_OF_TERM_OF_USE_TEXT:
				titleTv.setText(context.getString(R.string.term_of_use));
				// mIsPortrait follows the last portrait or landscape configuration seen, so these
				// rows are enabled in portrait only.
				titleTv.setEnabled(mIsPortrait);
				// Keeps the version text hidden for this row.
				versionTv.setVisibility(View.GONE);
				break;
			case POSITION_OF_OPERATION_GUIDE:
				titleTv.setText(context.getString(R.string.operation_guide));
				// Like the terms row, the guide row is enabled only while mIsPortrait is true.
				titleTv.setEnabled(mIsPortrait);
				versionTv.setVisibility(View.GONE);
				break;
			case POSITION_OF_TOP_DAY:
				titleTv.setText("TOP Ngày");
				break;
			case POSITION_OF_TOP_MONTH:
				titleTv.setText("TOP Tháng");
				break;
			case POSITION_OF_TOP_WEEK:
				titleTv.setText("TOP Tuần");
				break;
			case POSITION_OF_NHAC_TRE:
				titleTv.setText("Nhạc Trẻ");
				break;
			case POSITION_OF_TRU_TINH:
				titleTv.setText("Nhạc Trữ Tình");
				break;
			case POSITION_OF_TRU_RAP:
				titleTv.setText("Nhạc Rap");
				break;
			case POSITION_OF_VERSION_TEXT:
				// The version row adds the installed version name. If the package lookup fails,
				// the error is printed and the version text stays hidden.
				titleTv.setText(context.getString(R.string.website_information));
				PackageInfo pInfo = null;
				try {
					pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					String version = pInfo.versionName;
					versionTv.setVisibility(View.VISIBLE);
					versionTv.setText("Phiên bản: "+version);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			}
			return view;
		}
	}
	

}
