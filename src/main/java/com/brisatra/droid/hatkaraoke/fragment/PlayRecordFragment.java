/*
 * Shows one recorded song post: it plays the recording streamed from the server, lists its
 * comments, and has buttons to sing the song, share it, open it on the web, like it, comment on it
 * and view its author. onActivityCreated reads the arguments into the post fields that every
 * button and server call uses. It then starts a comment fetch at once and starts playback after a
 * 200 ms delay. Each server reply comes back through one shared listener, which branches on the
 * action name to reload comments, refill the list adapter or update the like count. initView
 * creates a single MediaPlayer and onDestroyView releases it; MediaPrepareTask loads the player
 * off the UI thread, later taps toggle play and pause, and a handler loop keeps the seek bar in
 * step.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.view.CommentListAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PlayRecordFragment} object to play file record
 */
public class PlayRecordFragment extends MyBaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SeekBar.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener{
	/**
	 * Author id and name, passed on when the author button opens one of the two user screens.
	 */
	private String user_id;
	/**
	 * Path of the recording, appended to the server base address when MediaPrepareTask loads it.
	 */
	private String file_url;
	/**
	 * Post id used for comment fetches, likes, new comments and the share and web links.
	 */
	private String post_id;
	private String user_name;
	private String post_content;
	private String post_title;
	/**
	 * A value that parses as a long sends the sing button to a karaoke search; any other value of
	 * three or more characters is played as a video id.
	 */
	private String youtubeID;
	/**
	 * Like count as text, shown at start and replaced by the count from a successful like reply.
	 */
	private String like_count;
	/**
	 * Argument keys read in onActivityCreated; the user id and name keys also carry the chosen
	 * user to the user info and user posts screens.
	 */
	public static final String KEY_USER_ID = "KEY_USER_ID";
	public static final String KEY_FILE_URL = "KEY_FILE_URL";
	public static final String KEY_POST_CONTENT = "KEY_POST_CONTENT";
	public static final String KEY_POST_TITLE = "KEY_POST_TITLE";
	public static final String KEY_USER_NAME = "KEY_USER_NAME";
	public static final String KEY_POST_ID = "KEY_POST_ID";
	public static final String KEY_YOUTUBE_ID = "KEY_YOUTUBE_ID";
	public static final String KEY_POST_LIKE = "KEY_POST_LIKE";
	private Button hat_btn, web_btn, share_btn, like_btn, view_user_btn,
			add_comment_btn;
	private TextView like_number;
	private ListView mListView = null;
	private CommentListAdapter mListAdapter = null;
	/**
	 * Paging offset, changed only by requestMoreVideo; it starts at 0.
	 */
	private int offset;
	private TextView post_content_txt;
	private EditText comment_content;
	private View mNextRequestView = null;

	/**
	 * Media controll variables
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Track length from getDuration, set each time playback starts; the seek bar update and the
	 * touch seek both scale by it, so both see 0 until the first start.
	 */
	private int mediaFileLengthInMilliseconds; 
	/**
	 * Runs the once-a-second seek bar update on the UI thread.
	 */
	private final Handler handler = new Handler();
	private SeekBar seekBarProgress;
	private ImageButton buttonPlayPause;
	
	/**
	 * View hat bai btn listener
	 */
	View.OnClickListener hat_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Numeric id: search karaoke by title; otherwise play the YouTube video
			try{
				// Only the format is checked and the parsed value is dropped; Long.parseLong also
				// throws NumberFormatException for null, so a missing id goes to the catch.
				// Example: 8841 leads to the search.
				Long.parseLong(youtubeID);
				((MyApplication) getActivity().getApplication()).setVideoItems(null);
				Bundle bundle = new Bundle();
				MyBaseFragment nextFragment = new SearchResultFragment();
				String karaokesearch = post_title + " karaoke";
				bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE, SearchResultFragment.KEYWORD);
				bundle.putString(SearchResultFragment.KEY_SEARCH_INFO_WORD, karaokesearch);
				bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE, 0);
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			} catch(NumberFormatException ex){
				ex.printStackTrace();
				
				// A null id or one shorter than three characters cannot be played, so only an
				// error dialog is shown.
				if (youtubeID == null || youtubeID.length() < 3){
					new AlertDialog.Builder(getContext())
					.setTitle("Error")
					.setMessage("Khong the hat bai nay")
					.setPositiveButton("OK", null).show();
				} else{
					// The video goes both into the application's video list and, as a one-id
					// VIDEOS playback item, into the arguments of the player screen.
					List<VideoItem> items = new ArrayList<VideoItem>();
					VideoItem video = new VideoItem();
					video.setId(youtubeID);
					video.setChannelTitle(user_name);
					video.setTitle(post_title);
					video.setThumbnailsUrl("https://i.ytimg.com/vi/"+youtubeID+"/default.jpg");
					items.add(video);
					((MyApplication) getActivity().getApplication()).setVideoItems(items);
					Bundle bundle = new Bundle();
					FullScreenPlayFragment nextFragment = new FullScreenPlayFragment(0);
					bundle.putString(FullScreenPlayFragment.KEY_TITLE_NAME, post_title);
					List<String> videoIds = new ArrayList<String>();
					videoIds.add(youtubeID);
					bundle.putSerializable(FullScreenPlayFragment.KEY_PLAYBACK_ITEM, new PlaybackItem(PlaybackItem.Type.VIDEOS, videoIds));
					nextFragment.setArguments(bundle);
					replacePrimaryFragment(nextFragment, true);
				}
			}
		}
	};
	
	/**
	 * View share btn listener
	 */
	View.OnClickListener share_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Share and web buttons build the same post link from post_id; a null post_id appears
			// in it as the text null.
			String url = "http://songs.example/?p=" + post_id;
			String shareBody = "Bài hát:\n "+ post_title +" \n" +url;
			
			// ACTION_SEND with plain text goes through a chooser, so the user picks the receiving
			// app each time.
			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
	        sharingIntent.setType("text/plain");
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
	        startActivity(Intent.createChooser(sharingIntent, "Share bài hát"));
			
		}
	}; 
	
	/**
	 * View web btn listener
	 */
	View.OnClickListener web_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("http://songs.example/?p="+post_id));
        	startActivity(home);
		}
	};

	/**
	 * View like btn listener
	 */
	View.OnClickListener like_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Send server request to like a song record
			KaraokeServerManager kserver = new KaraokeServerManager(getContext());
			// The reply arrives in the listener's TASK_LIKE_POST branch, which updates like_number
			// or shows the server's message.
			kserver.listener = listener;
			kserver.startLikeAPost(post_id,new MyPreferences(getContext()).getLoginUser());
		}
	};

	/**
	 * View get author info btn listener
	 */
	View.OnClickListener view_user_btn_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Option 0 opens the author's info and option 1 their posted recordings; both get the
			// author id and name.
			String options[] = new String[]{"Xem thông tin","Xem bài thu"};
			new AlertDialog.Builder(getActivity())
							.setTitle("Hãy chọn")
							.setItems(options, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialogInterface, int which){
					Bundle bundle = new Bundle();
					bundle.putString(KEY_USER_ID, user_id);
    				bundle.putString(KEY_USER_NAME, user_name);
					if (which == 0){
    				     UserInforFragment nextFragment = new UserInforFragment();
    				     nextFragment.setArguments(bundle);
    				     replacePrimaryFragment(nextFragment, true);
					} else{
    				     ViewUserPostFragment nextFragment = new ViewUserPostFragment();
    				     nextFragment.setArguments(bundle);
    				     replacePrimaryFragment(nextFragment, true);
					}
				}
							}).show();
		}
	};

	/**
	 * View add comment btn listener
	 */
	View.OnClickListener add_comment_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = comment_content.getText().toString();
			// Fewer than three characters, whitespace included, is refused with a toast before any
			// login check.
			if (content.length() < 3){
				Toast.makeText(getContext(), "Binh luan qua ngan", Toast.LENGTH_SHORT).show();
			} else {
				MyPreferences pref = new MyPreferences(getContext());
				String user = pref.getLoginUser();
				// A stored login of -1 means nobody is signed in.
				if (user.equalsIgnoreCase("-1")){
					Toast.makeText(getContext(),
							"Vui lòng đăng nhập để bình luận!",
							Toast.LENGTH_SHORT).show();
				} else {
					KaraokeServerManager kserver = new KaraokeServerManager(getContext());
					kserver.listener = listener;
					// The field is cleared at once, before the server answers; on finish the
					// listener reloads the whole comment list rather than appending this one.
					kserver.startAddComment(pref.getLoginUser(),post_id,content);
					comment_content.setText("");
				}
			}
		}
	};
	
	/**
	 * Comment item returned by the server
	 */
	public class PostComment {
		/**
		 * Gson fills these public fields by name from the comment list reply, so each name must
		 * match its JSON key.
		 */
		public String comment_ID;
		public String comment_author;
		public String comment_date;
		public String comment_content;
		public String user_thumbnail;
		public String user_id;
	}

	/**
	 * Server request listener
	 */
	private KaraokeServerManager.ServerRequestListener listener = new KaraokeServerManager.ServerRequestListener() {
		@Override
		public void onFinish(String action, String result) {
			// Replies can arrive after the fragment is detached; with no activity the reply is
			// dropped, because context and views would no longer be usable.
			if (getActivity() != null) {
				if (action
						.equalsIgnoreCase("TASK_ADD_COMMENT")) {
					// reload comments
					KaraokeServerManager server = new KaraokeServerManager(
							getContext());
					server.listener = listener;
					// Requests the full comment list again, so the new comment shows up in the
					// server's order.
					server.startPostComment(post_id);

				} else if (action
						.equalsIgnoreCase("TASK_GET_COMMENT")) {
					// An ERROR reply leaves the list as it was, and still hidden if this is the
					// first load.
					if (!"ERROR".equals(result)) {
						String finalResult = null;
						try {
							// Turns each char back into one byte with ISO-8859-1 and decodes those
							// bytes as UTF-8, which recovers text whose UTF-8 bytes were read one
							// byte per char.
							finalResult = new String(result.getBytes("ISO-8859-1"), "UTF-8");
							Gson objectGson = new Gson();
							JsonReader reader = new JsonReader(new StringReader(
									finalResult));
							// Lenient mode accepts JSON that strict parsing would reject, such as
							// unquoted names.
							reader.setLenient(true);
							Type type = new TypeToken<List<PostComment>>() {
							}.getType();
							List<PostComment> items = objectGson.fromJson(reader,
									type);
							// Gson gives null for an empty reply, which means no comments.
							if (items == null)
								items = new ArrayList<PostComment>();
							
							// update comment list
							List<PostComment> olditems = mListAdapter
									.getComments();
							// The adapter's own list is cleared and refilled rather than appended
							// to, so a reload shows exactly the server's comments with no copies
							// from earlier loads.
							if (olditems == null)
								olditems = new ArrayList<PostComment>();
							else
								olditems.clear();
							for (PostComment item : items) {
								olditems.add(item);
							}
							mListAdapter.setComments(olditems);
							mListAdapter.notifyDataSetChanged();
							// The list first becomes visible here, after the first successful
							// parse.
							mListView.setVisibility(View.VISIBLE);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JsonIOException e) {
							// Parse failures are logged; since the clear happens only after
							// parsing, the current comments stay unchanged.
							e.printStackTrace();
							
						} catch (JsonSyntaxException e) {
							e.printStackTrace();

						}
					}
				} else if (action
						.equalsIgnoreCase("TASK_LIKE_POST")) {
					// Request Like song
					String[] mess = result.split("__");
					// Replies take the form status__value: OK__15 sets the count to 15,
					// ERROR__text toasts the text, and a reply with no separator toasts a generic
					// failure. Any other status is ignored.
					if (mess != null && mess.length > 1) {
						if (mess[0].equalsIgnoreCase("ERROR")) {
							Toast.makeText(getContext(), mess[1], Toast.LENGTH_LONG)
									.show();
						} else if (mess[0].equalsIgnoreCase("OK")) {
							like_number.setText(mess[1]);
						}
					} else {
						Toast.makeText(getContext(), "Khong the like",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	};

	/**
	 * Fragment create view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_play_record, container,
				false);
		// Views are bound here, but the post data only reaches them in onActivityCreated, after
		// the arguments are read.
		initView(view);
		return view;
	}

	/**
	 * Activity create view
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle bundle = getArguments();
		// Without arguments every post field stays null: the text views show empty text and the
		// comment request starts with a null post id.
		if (bundle != null) {
			user_id = bundle.getString(KEY_USER_ID);
			file_url = bundle.getString(KEY_FILE_URL);
			post_id = bundle.getString(KEY_POST_ID);
			user_name = bundle.getString(KEY_USER_NAME);
			post_content = bundle.getString(KEY_POST_CONTENT);
			post_title = bundle.getString(KEY_POST_TITLE);
			youtubeID = bundle.getString(KEY_YOUTUBE_ID);
			like_count = bundle.getString(KEY_POST_LIKE);
		}

		// Request comment list
		mListAdapter = new CommentListAdapter(getActivity());
		// Looked up through the activity, which finds views in the attached fragment layout as
		// well as in the activity's own layout.
		mListView = (ListView) getActivity().findViewById(R.id.list_detail);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		// Hidden until the first comment reply is parsed.
		mListView.setVisibility(View.INVISIBLE);
		KaraokeServerManager server = new KaraokeServerManager(getContext());
		server.listener = listener;
		server.startPostComment(post_id);

		getActivity().findViewById(R.id.backButton).setVisibility(View.VISIBLE);
		view_user_btn.setText(user_name);
		post_content_txt.setText(post_content);
		like_number.setText(like_count);

		// Autoplay music
		Runnable r = new Runnable() {
			public void run() {
				View v = new View(getActivity());
				v.setId(R.id.ButtonTestPlayPause);
		        onClick(v);
			}
		};

		Handler h = new Handler();
		h.postDelayed(r, 200);
	}

	/**
	 * Child Fragment destroy view
	 */
	@Override
	public void onDestroyView() {
		// Stop playing music
		if (mediaPlayer != null) {
			// stop is called only while playing; release then frees the player in any state, and
			// nulling the field tells the prepare task and the seek bar loop that it is gone.
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}

		super.onDestroyView();
	}

	/**
	 * Advances the paging offset by 50
	 */
	private void requestMoreVideo() {
		// Grows in steps of 50 while the offset is at most 590: from 0 it reaches 600 after 12
		// calls, and after that the check fails.
		if (offset <= 590) {
			offset += 50;
			KaraokeServerManager server = new KaraokeServerManager(
					getContext());
			server.listener = listener;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each return to the foreground has the parent activity prepare its screen and passes
		// false to setFullScreen.
		getParentActivity().prepareScreen();
		setFullScreen(false);
	}

	@Override
	public FrameDecoration getFrameDecoration() {
		FrameDecoration frameDecoration = new FrameDecoration();

		// The frame shows the post title, a back label from R.string.list and the
		// SET_SESSION_OPENED bottom button.
		frameDecoration.setTitleString(post_title);
		frameDecoration.setBackLabelStringResId(R.string.list);
		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
		return frameDecoration;
	}

	/**
	 * Menu to view user inf
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,final int position,
			long id) {
		String options[] = new String[]{"Xem thông tin","Xem bài thu"};
		new AlertDialog.Builder(getActivity())
						.setTitle("Hãy chọn")
						.setItems(options, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which){
				Bundle bundle = new Bundle();
				// Passes the tapped comment's user id and author name under the same keys the
				// author button uses.
				bundle.putString(KEY_USER_ID, mListAdapter.getmItems().get(position).user_id);
				bundle.putString(KEY_USER_NAME, mListAdapter.getmItems().get(position).comment_author);
				if (which == 0){
				     UserInforFragment nextFragment = new UserInforFragment();
				     nextFragment.setArguments(bundle);
				     replacePrimaryFragment(nextFragment, true);
				} else{
				     ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				     nextFragment.setArguments(bundle);
				     replacePrimaryFragment(nextFragment, true);
				}
			}
						}).show();
		
		
	}
	/**
	 * Initial views for the cell elements from the layout XML file
	 * @param v a reference to the View that the cell elements descends from
	 */
	private void initView(View v){
		// Wiring everything here means each new view of the fragment gets its own player, which
		// pairs with the release in onDestroyView.
		buttonPlayPause = (ImageButton) v.findViewById(R.id.ButtonTestPlayPause);
		buttonPlayPause.setOnClickListener(this);
		
		seekBarProgress = (SeekBar)v.findViewById(R.id.SeekBarTestPlay);
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setOnTouchListener(this);
		
		comment_content = (EditText)v.findViewById(R.id.comment_content_edit);
		post_content_txt = (TextView)v.findViewById(R.id.song_description);
		
		add_comment_btn = (Button)v.findViewById(R.id.add_comment_btn);
		add_comment_btn.setOnClickListener(add_comment_listener);
		hat_btn = (Button) v.findViewById(R.id.hat_btn);
		share_btn = (Button) v.findViewById(R.id.share_btn);
		web_btn = (Button) v.findViewById(R.id.web_btn);
		like_btn = (Button) v.findViewById(R.id.like_btn);
		view_user_btn = (Button)v.findViewById(R.id.author_txt);
		
		like_number = (TextView)v.findViewById(R.id.like_num);
		hat_btn.setOnClickListener(hat_btn_listener);
		share_btn.setOnClickListener(share_btn_listener);
		web_btn.setOnClickListener(web_btn_listener);
		like_btn.setOnClickListener(like_btn_listener);
		view_user_btn.setOnClickListener(view_user_btn_listener);
		
		// Prepare play music
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}
	
	/**
	 * Updates the seek bar and reschedules itself every second while playing
	 */
	private void primarySeekBarProgressUpdater() {
		if (mediaPlayer != null) {
			// Example: 61,250 ms into a 245,000 ms track gives 0.25, times 100, so progress is 25;
			// the int cast truncates any fraction.
			seekBarProgress.setProgress((int) (((float) mediaPlayer
					.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
			// Reschedules only while playing, so a pause or the end of the track stops the loop
			// after one more update; each play tap starts it again.
			if (mediaPlayer.isPlaying()) {
				Runnable notification = new Runnable() {
					public void run() {
						primarySeekBarProgressUpdater();
					}
				};
				handler.postDelayed(notification, 1000);
			}
		}

	}
	
	/**
	 * Class's onClick event
	 * @param view a reference to the View that has been clicked
	 */
	public void onClick(View view) {
		
		// Play music only external thread
		if (view.getId() == R.id.ButtonTestPlayPause) {

			// Preparing a stream blocks, so it runs in the background; from Honeycomb on the task
			// goes to the thread pool instead of the default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    // From 3.0 on, run the task on the thread pool executor
				new MediaPrepareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
		                "http://songs.example/"+file_url);
			} else {
				new MediaPrepareTask().execute("http://songs.example/"+file_url);
			}
			
		}
	}
	/**
	 * AsyncTask to perpare media file
	 *
	 */
	
	private class MediaPrepareTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			// initialize it here
			// The player is read once: onDestroyView may release it and set the field to null
			// while this runs off the UI thread, and a released player throws
			// IllegalStateException, caught below.
			MediaPlayer player = mediaPlayer;
			try {
				if (player != null){
					player.setDataSource(params[0]);
				}
				
				if (player != null){
					// prepare blocks until the stream is ready to play, which is why this runs in
					// doInBackground.
					player.prepare();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// False marks a load failure, and onPostExecute then resets the player.
				return false;
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalStateException e) {
				// Also the way a tap on a loaded player comes here, to toggle it below.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// True is also returned when the player was null and nothing was tried; onPostExecute
			// checks the field again before using it.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The recording could not be loaded: the player is reset so that the next tap loads it
			// again, and the play icon stays.
			if (mediaPlayer != null && !result){
				mediaPlayer.reset();
				buttonPlayPause.setImageResource(R.drawable.play);
				Toast.makeText(getContext(), "Khong the phat bai thu nay", Toast.LENGTH_LONG).show();
				return;
			}
			// play music
			if (mediaPlayer != null){
			// Not playing covers the first load, a pause and a finished track; start() from the
			// finished state plays from the beginning.
			if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				buttonPlayPause.setImageResource(R.drawable.pause);
				// Duration is read on each start, and it sets the length used by the seek bar
				// math.
				mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); 
			} else {
				mediaPlayer.pause();
				buttonPlayPause.setImageResource(R.drawable.play);
			}

			primarySeekBarProgressUpdater();
			super.onPostExecute(result);
			}
		}
	}

	/**
	 * Touch event
	 */
	public boolean onTouch(View v, MotionEvent event) {
		/** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position*/
		if(v.getId()==R.id.SeekBarTestPlay){
			if(mediaPlayer.isPlaying()){
				SeekBar sb = (SeekBar)v;
				// Example: a 245,099 ms track gives 2,450 ms per step, so progress 40 seeks to
				// 98,000 ms; the length is divided before multiplying, so the remainder under 100
				// ms is dropped.
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
		}
		// Returning false lets the SeekBar handle the touch itself and move its thumb.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// The player stays loaded, so the next tap goes through the IllegalStateException path and
		// starts it again.
		buttonPlayPause.setImageResource(R.drawable.play);
	}

	/**
	 * The buffered percent, 0 to 100, is shown as the seek bar's secondary progress against its
	 * max of 99.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		/** Method which updates the SeekBar secondary progress by current song loading from URL position*/
		seekBarProgress.setSecondaryProgress(percent);
	}
}
