/*
 * Lists the saved recordings in a list, seeding the store from the audio files on disk when it
 * holds none, and lets the user play, upload, rename, delete or share each one. A tap opens an
 * option dialog whose chosen index leads to playSong, uploadRecordSong, startRename or deletion.
 * Uploading needs a stored login user; without one, a login or register dialog sends a
 * KaraokeServerManager request whose result returns through the listener field, which saves the
 * user ID and reopens the post dialog. The record being uploaded is kept in
 * kserver.userRecordVideo across these steps. One MediaPlayer is shared by the play button, the
 * seek bar and the progress updater.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.UserRecordVideo;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.util.FileManager;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.view.EXRecordListAdapter;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 録音したファイルの一覧表示を行うフラグメント
 */
public class EXRecordListFragment extends MyBaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Type codes that pick which fragment replaceToNextFragment builds.
	 */
	private static final int POPULAR = 0;
	private static final int KEYWORD_SEARCH = 1;
	private static final int CATEGORY_SEARCH = 2;

	private ListView mListView = null;
	private EXRecordListAdapter mListAdapter = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Absolute paths from FileManager, filled only when createList imports files from disk;
	 * onItemLongClick indexes it by list position.
	 */
	private String[] filePathlist;
	/**
	 * Created after the first createList call; its userRecordVideo field carries the record being
	 * uploaded between the login, post and result steps.
	 */
	KaraokeServerManager kserver;

	/**
	 * Position chosen in the category spinner of the post dialog, passed on to uploadToserver.
	 */
	long mCat;
	/**
	 * Title and content from the last post dialog, kept so postToFacebook can forward them once
	 * the upload result arrives.
	 */
	String mPostTitle, mPostContent;
	int selectedPosition;
	MyPreferences mPref;
	ImageButton playBtn;
	SeekBar seekbarProgress;
	RelativeLayout playerLayout;
	MediaPlayer mediaPlayer;
	/**
	 * Set by playSong from getDuration, and zero until the first playSong call; the seek bar
	 * listener and the progress updater use it to convert between milliseconds and percent.
	 */
	private int mediaFileLengthInMilliseconds;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The container is not attached here because the fragment manager adds the returned view
		// itself.
		View view = inflater.inflate(R.layout.fragment_recordlist, container,
				false);
		playerLayout = (RelativeLayout) view.findViewById(R.id.player);
		playBtn = (ImageButton) view.findViewById(R.id.play_btn);
		seekbarProgress = (SeekBar) view.findViewById(R.id.seekbar_play);
		playerLayout.setVisibility(View.VISIBLE);
		playBtn.setOnClickListener(playBtnClick);
		seekbarProgress.setOnTouchListener(seekBarTouch);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: mPref must exist before createList reads the first-run flag, and the
		// adapter and list view must exist before createList fills them. The progress dialog is
		// shown before createList, which dismisses it.
		mPref = new MyPreferences(getActivity());
		mListAdapter = new EXRecordListAdapter(getActivity());
		// Looked up through the activity, not the inflated fragment view.
		mListView = (ListView) getActivity().findViewById(
				R.id.search_category_list);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		// Stays hidden until createList or recreatList has filled the adapter.
		mListView.setVisibility(View.INVISIBLE);
		mediaPlayer = new MediaPlayer();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(getString(R.string.searching));
		mProgressDialog.show();
		switchKeywordVisible(getResources().getConfiguration());
		createList();

		kserver = new KaraokeServerManager(getActivity());
		// Server results for login, registration and posting come back through this listener.
		kserver.listener = listener;
	}

	/**
	 * フラグメントが終了した時の処理を行う
	 * 
	 */
	@Override
	public void onDestroyView() {
		// Released and set to null so that a later playSong call builds a fresh player, and so the
		// progress updater stops at its null check.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroyView();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public FrameDecoration getFrameDecoration() {
		FrameDecoration frameDecoration = new FrameDecoration();
		frameDecoration.setTitleStringResId(R.string.recorded);
		frameDecoration
				.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
		return frameDecoration;
	}

	/**
	 * Builds the next fragment from type. POPULAR opens a fixed playlist. Both search types append
	 * " karaoke" to word, so "abc" becomes "abc karaoke", and ask for a keyword search with result
	 * type 0. The app's cached video items are cleared first, and the back button is hidden after
	 * the replacement.
	 */
	private void replaceToNextFragment(int type, String id, String word) {
		MyBaseFragment nextFragment = null;
		Bundle bundle = new Bundle();
		((MyApplication) getActivity().getApplication()).setVideoItems(null);
		switch (type) {
		case POPULAR:
			nextFragment = new PlaylistContentsListFragment();
			bundle.putString(
					PlaylistContentsListFragment.KEY_PLAYLIST_ID,
					"PLbVbgXV_C0UO5_MZV3i5OZJtPV7XxUjl3");
			bundle.putString(
					PlaylistContentsListFragment.KEY_PLAYLIST_NAME,
					"Tuyen chon hot");
			nextFragment.setArguments(bundle);
			break;

		case KEYWORD_SEARCH:
			nextFragment = new SearchResultFragment();
			String karaokesearch = word + " karaoke";
			bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE,
					SearchResultFragment.KEYWORD);
			bundle.putString(
					SearchResultFragment.KEY_SEARCH_INFO_WORD, karaokesearch);
			bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE,
					0);

			break;

		case CATEGORY_SEARCH:
			nextFragment = new SearchResultFragment();
			bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE,
					SearchResultFragment.KEYWORD);
			String karaoke = word + " karaoke";
			bundle.putString(
					SearchResultFragment.KEY_SEARCH_INFO_WORD, karaoke);
			bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE,
					0);
			break;
		default:
			break;
		}

		// Runs after the switch for every type, so POPULAR gets the same bundle set a second time.
		nextFragment.setArguments(bundle);
		replacePrimaryFragment(nextFragment, true);

		final Button backButton = (Button) getActivity().findViewById(
				R.id.backButton);
		backButton.setVisibility(View.GONE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A short tap opens the action dialog for that row.
		showOption(position);
	}

	/**
	 * Sends the post ID, together with the title and content saved from the last post dialog, to
	 * the posting activity.
	 */
	private void postToFacebook(String postID) {
		Intent intent = new Intent(getContext(), PostFacebookActivity.class);
		intent.putExtra("FB_POST_ID", postID);
		intent.putExtra("FB_POST_TILE", mPostTitle);
		intent.putExtra("FB_POST_CONTENT", mPostContent);
		getActivity().startActivity(intent);
	}

	/**
	 * The item array depends on whether the record is uploaded. In both arrays, indices 0 to 3
	 * must stay in the order play, upload, rename, delete, because the switch below maps them by
	 * index. Index 1 on an uploaded record still goes to uploadRecordSong, which shares instead of
	 * uploading again.
	 */
	private void showOption(final int position) {
		AlertDialog.Builder builder;
		int arrayID;
		final UserRecordVideo recordvideo = mListAdapter
				.getUserRecordVideo(position);
		builder = new AlertDialog.Builder(getActivity());
		if (recordvideo.isUploaded()) {
			arrayID = R.array.record_select_action_share;
		} else
			arrayID = R.array.record_select_action;

		builder.setTitle("Hãy chọn");
		builder.setItems(arrayID, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case 0:
					playSong(position);
					break;
				case 1:
					uploadRecordSong(position);
					break;
				case 2:
					startRename(position);
					break;
				case 3:
					// Removes the audio file if it exists, then the record, then reloads the list;
					// if the store is left empty, createList imports the disk files again.
					File file = new File(recordvideo.getFileName());
					if (file.exists()) {
						file.delete();
					}
					recordvideo.delete();
					createList();
					break;}
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * The field is prefilled with the current title. OK saves any text, including an empty one,
	 * and reloads the list; Cancel changes nothing.
	 */
	private void startRename(final int position) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View textEntryView = inflater.inflate(R.layout.rename_dialog,
				null);
		final EditText editName = (EditText) textEntryView
				.findViewById(R.id.txt_rename);
		final UserRecordVideo userVideo = mListAdapter
				.getUserRecordVideo(position);
		editName.setText(userVideo.getTitle());
		new AlertDialog.Builder(getActivity())
				.setTitle("Nhập tên mới cho bài hát").setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						userVideo.setTitle(editName.getText().toString());
						userVideo.save();
						createList();
					}
				}).setNegativeButton("Huỷ", null).show();
	}

	/**
	 * Sends the entered name and password to kserver.startLogin, and the answer arrives as
	 * TASKLOGIN in the listener. The neutral button switches to registration, and position is only
	 * passed on to it.
	 */
	private void startLogin(final int position) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View textEntryView = inflater
				.inflate(R.layout.login_dialog, null);
		final EditText editName = (EditText) textEntryView
				.findViewById(R.id.txt_username);
		final EditText editPass = (EditText) textEntryView
				.findViewById(R.id.txt_password);
		new AlertDialog.Builder(getActivity())
				.setTitle("Đăng nhập")
				.setView(textEntryView)
				.setPositiveButton("Đăng nhập",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String username = editName.getText().toString();
								String pass = editPass.getText().toString();
								hideKeyboard();
								kserver.startLogin(username, pass);
							}
						})
				.setNegativeButton("Huỷ", null)
				.setNeutralButton("Đăng ký", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startRegisterAcount(position);
					}
				}).show();
	}

	private void startRegisterAcount(final int position) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View textEntryView = inflater.inflate(R.layout.register_dialog,
				null);
		final EditText editName = (EditText) textEntryView
				.findViewById(R.id.txt_username);
		final EditText editPass = (EditText) textEntryView
				.findViewById(R.id.txt_password);
		final EditText editEmail = (EditText) textEntryView
				.findViewById(R.id.txt_email);

		final TextView errorText = (TextView) textEntryView
				.findViewById(R.id.errorText);
		final AlertDialog.Builder postDlg = new AlertDialog.Builder(getActivity());
		postDlg.setTitle("Nhập thông tin đăng ký").setView(textEntryView)
				.setPositiveButton("Đăng ký", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNegativeButton("Huỷ", null);
		// The dialog is shown before getButton because its buttons exist only after show.
		final AlertDialog dialog = postDlg.create();
		dialog.show();
		// Replace the default listener so the dialog stays open on invalid input
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String username = editName.getText().toString();
						String pass = editPass.getText().toString();
						String email = editEmail.getText().toString();
						// Each check requires more than three characters, so "abc" is rejected and
						// "abcd" passes; the email must also contain "@". Only the first failing
						// check is shown. On success the request is sent, its result comes back as
						// TASKREGISTER, and the dialog closes.
						if (username.length() <= 3) {
							errorText.setText("Tên đăng ký không hợp lệ");
							errorText.setVisibility(View.VISIBLE);
						} else if (pass.length() <= 3) {
							errorText.setText("Mật khẩu lớn hơn 3 ký tự");
							errorText.setVisibility(View.VISIBLE);
						} else if (email.length() <= 3 || !email.contains("@")) {
							errorText.setText("Địa chỉ Email không hợp lệ");
							errorText.setVisibility(View.VISIBLE);

						} else {
							kserver.startRegister(username, pass, email);
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * An uploaded record is shared instead. A record shorter than 60000 ms is refused: for
	 * example, start 0 and end 45000 give 45000, which is under the limit. Otherwise the record is
	 * stored on kserver, and a stored user of "-1" leads to the login dialog, while any other
	 * value opens the post dialog directly.
	 */
	private void uploadRecordSong(int position) {

		if (this.mListAdapter.getUserRecordVideo(position).isUploaded()) {
			shareUploadSong(position);
		} else if (this.mListAdapter.getUserRecordVideo(position).getEndTime()
				- this.mListAdapter.getUserRecordVideo(position)
						.getStartTime() < 60000) {
			Toast.makeText(this.getContext(),
					"Bài hát quá ngắn so với quy định", Toast.LENGTH_LONG)
					.show();
		} else {
			this.selectedPosition = position;
			// The listener's success handlers read this record to know which file to post and
			// which record to mark uploaded.
			this.kserver.userRecordVideo = this.mListAdapter
					.getUserRecordVideo(position);

			MyPreferences pref = new MyPreferences(getActivity());
			String userID = pref.getLoginUser();
			if (userID.equalsIgnoreCase("-1")) {

				startLogin(position);
			}

			else {
				postToServer(userID, this.kserver.userRecordVideo.getFileName());
			}
		}

	}

	/**
	 * Shares plain text made of the title and a page address built from the saved post ID.
	 */
	private void shareUploadSong(int position) {
		String pID = this.mListAdapter.getUserRecordVideo(position).getPostId();
		String url = "http://karaoke-site.example/?p=" + pID;
		String shareBody = "Vừa hát xong:\n "
				+ this.mListAdapter.getUserRecordVideo(position).getTitle()
				+ " \n" + url;
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share bài hát"));
	}

	private void alreadyUpload() {
		new AlertDialog.Builder(getActivity())
				.setTitle("Đã tải rồi")
				.setMessage(
						"Bài này đã được tải lên server rồi \n vui lòng chọn bài khác !")
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Stops if the record is already uploaded or its file is missing. Otherwise it opens a dialog
	 * whose title is prefilled from the file name. OK sends title, content, user ID, path and
	 * category to uploadToserver, and the result arrives as TASKPOST.
	 */
	private void postToServer(final String user_id, final String filePath) {
		if (this.kserver.userRecordVideo.isUploaded()) {
			alreadyUpload();
		} else {
			final File file = new File(filePath);
			if (!file.exists()) {
				Toast.makeText(getContext(), "File nhạc có thể đã bị xóa",
						Toast.LENGTH_LONG).show();
			} else {
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				View textEntryView = inflater.inflate(
						R.layout.post_new_dialog, null);
				final EditText editTitle = (EditText) textEntryView
						.findViewById(R.id.txt_post_title);
				final EditText editContent = (EditText) textEntryView
						.findViewById(R.id.txt_post_content);
				final Spinner catSpinner = (Spinner) textEntryView
						.findViewById(R.id.categoryspinner);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(getContext(),
								R.array.category_array,
								android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				catSpinner.setAdapter(adapter);
				// Every occurrence is removed, not only a suffix, so "song.mp3" becomes "song" and
				// "a.mp3.mp3" becomes "a".
				editTitle.setText(file.getName().replace(".mp3", "")
						.replace(".mp4", ""));
				new AlertDialog.Builder(getActivity())
						.setTitle("Nhập nội dung")
						.setView(textEntryView)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String title = editTitle.getText()
												.toString();
										String content = editContent.getText()
												.toString();
										mPostContent = content;
										mPostTitle = title;
										// The spinner index widens to long; the categories follow
										// the order of category_array.
										mCat = catSpinner
												.getSelectedItemPosition();
										kserver.uploadToserver(title, content,
												user_id, filePath, mCat);
										Log.d("bdc",
												title + " cat= " + mCat);

										hideKeyboard();

									}
								}).setNegativeButton("Huỷ", null).show();

			}

		}
	}

	/**
	 * 画面の向きが変わった時の処理を行う
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switchKeywordVisible(newConfig);
	}

	private void switchKeywordVisible(Configuration config) {

	}

	@Override
	public void onDetach() {
		// Dismisses the progress dialog so it does not outlive the fragment, and releases the
		// player.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDetach();
	}

	/**
	 * Reloads every record, reverses the returned order, shows the list and dismisses the progress
	 * dialog; it runs after the disk import so the new rows appear.
	 */
	private void recreatList() {

		List<UserRecordVideo> items = UserRecordVideo.listAll(UserRecordVideo.class);
		Collections.reverse(items);

		this.mListAdapter.setUserRecordVideos(items);
		this.mListAdapter.notifyDataSetChanged();
		this.mListView.setVisibility(View.VISIBLE);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Called on start and after delete, rename and a successful upload. On first run, the table is
	 * rebuilt through checkAndRecreateTable and the flag is cleared inside an edit and commit
	 * pair, so this happens only once.
	 */
	private void createList() {
		UserRecordVideo rvideo;
		if (mPref.getFirstTime()) {

			rvideo = new UserRecordVideo();
			
			rvideo.checkAndRecreateTable(rvideo);

			mPref.edit();
			mPref.setFirstTime();
			mPref.commit();
			Log.d("BDC", "First time using app");

		}

		List<UserRecordVideo> items = UserRecordVideo.listAll(UserRecordVideo.class);
		// The files found on disk are imported when the table is empty or listAll returns null.
		// The list is shown and the progress dialog dismissed even when the file list comes back
		// null.
		if (items == null || items.size() == 0) {
			// No records stored yet: import the files found on disk
			final FileManager fmanager = new FileManager(getActivity());
			final String[] file = fmanager.getListFile();
			 filePathlist = fmanager.getListAbsFile();
			if (file != null) {
				// Pairs file[i] with filePathlist[i], so it relies on both FileManager arrays
				// listing the files in the same order. The 0 to 60000 range makes imported records
				// pass the upload minimum exactly, since 60000 - 0 is not below 60000.
				for (int i = 0; i < file.length; i++) {

					UserRecordVideo video = new UserRecordVideo();
					video.setFileName(filePathlist[i]);
					video.setTitle(file[i]);
					video.setStartTime(0);
					video.setEndTime(60000);
					video.save();
				}
			
			}
			recreatList();

		

		}
		else {

			// Reversed in place, so the last record listAll returns is shown first.
			Collections.reverse(items);

			this.mListAdapter.setUserRecordVideos(items);
			this.mListAdapter.notifyDataSetChanged();
			this.mListView.setVisibility(View.VISIBLE);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

		}

	}

	

	/**
	 * Offers sharing or deleting by position through filePathlist. Deleting removes only the disk
	 * file, not the record, and then reloads the list. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		new AlertDialog.Builder(getActivity())
				.setMessage("Vui lòng chọn !")
				.setPositiveButton("Chia sẻ", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String shareBody = "Bài hát:"
								+ mListAdapter.getUserRecordVideo(position)
										.getTitle()
								+ " \nGhi âm bởi: \n https://play.google.com/store/apps/details?id=com.sdroid.bdc.vietkaraoke";
						Intent sharingIntent = new Intent(
								Intent.ACTION_SEND);
						sharingIntent.putExtra(
								Intent.EXTRA_STREAM,
								Uri.fromFile(new File(filePathlist[position])));
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(
								android.content.Intent.EXTRA_TEXT,
								shareBody);
						startActivity(Intent.createChooser(sharingIntent,
								"Share Copcon"));

					}
				})
				.setNeutralButton("Xoá file",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								File file = new File(filePathlist[position]);
								file.delete();
								createList();
							}

						}).setNegativeButton("Hủy", null).show();
		return false;

	}

	/**
	 * Sets the window's soft input mode to always hidden after a dialog's text entry.
	 */
	private void hideKeyboard() {
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Toggles between pause and start on the current source; the icon shows the action a tap will
	 * take, and starting restarts the progress chain.
	 */
	private View.OnClickListener playBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playBtn.setImageResource(R.drawable.play);
			} else {
				mediaPlayer.start();
				playBtn.setImageResource(R.drawable.pause);
				primarySeekBarProgressUpdater();
			}

		}
	};

	/**
	 * Acts only while playing, converting the percent to milliseconds as (length / 100) *
	 * progress. For example, a length of 180500 gives 1805, and at 40 percent that is 72200 ms;
	 * integer division drops the remainder. Returning false lets the SeekBar still handle the
	 * touch.
	 */
	private View.OnTouchListener seekBarTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mediaPlayer.isPlaying()) {
				SeekBar sb = (SeekBar) v;
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100)
						* sb.getProgress();
				mediaPlayer.seekTo(playPositionInMillisecconds);
			}
			return false;
		}
	};

	// Handler to update UI timer, progress bar etc,.
	private final Handler handler = new Handler();

	/**
	 * Progress is position divided by length, times 100: 45000 / 180000 gives 0.25, shown as 25.
	 * The float cast prevents integer division from always yielding 0 before the end.
	 */
	private void primarySeekBarProgressUpdater() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// This math construction give a percentage of "was playing"/"song length"
				seekbarProgress.setProgress((int) (((float) mediaPlayer
						.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100f));
				Runnable notification = new Runnable() {
					public void run() {
						primarySeekBarProgressUpdater();
					}
				};
				// This re-posts itself once a second for as long as the player reports playing,
				// and the chain ends at the first tick after a pause or the end of the song.
				// playSong and the play button start the chain.
				handler.postDelayed(notification, 1000);
			}
		}
	}

	/**
	 * Reuses the player after reset, which returns it to idle so a new data source can be set, or
	 * creates one when it is null. prepare runs synchronously, so a freshly prepared player is not
	 * playing and the start branch runs. A missing file raises IOException, which shows a toast
	 * and restores the play icon; the other exceptions are only printed.
	 */
	private void playSong(int pos) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else
			mediaPlayer.reset();
		// The stream type is set while the player is idle, before setDataSource and prepare.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		try {

			if (mediaPlayer != null) {
				mediaPlayer.setDataSource(this.mListAdapter
						.getUserRecordVideo(pos).getFileName());

				mediaPlayer.prepare();
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					playBtn.setImageResource(R.drawable.pause);
					// Read after start; the seek bar and the progress updater depend on it.
					mediaFileLengthInMilliseconds = mediaPlayer.getDuration();
				} else {
					mediaPlayer.pause();
					playBtn.setImageResource(R.drawable.play);
				}

				primarySeekBarProgressUpdater();

			}
		}

		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getContext(), "File nhạc có thể đã bị xóa",
					Toast.LENGTH_LONG).show();
			playBtn.setImageResource(R.drawable.play);
		}

	}

	/**
	 * Dispatches on the action name, ignoring case. A result of "ERROR" means failure; otherwise
	 * it is a user ID for login and registration, or a post ID for posting. Nothing runs once the
	 * fragment has no activity, so no dialog is built without a context.
	 */
	private KaraokeServerManager.ServerRequestListener listener = new KaraokeServerManager.ServerRequestListener() {
		public void onFinish(String action, final String result) {
			if ((EXRecordListFragment.this.getActivity() != null)) {
				if (action.equalsIgnoreCase("TASKLOGIN")) {
					AlertDialog.Builder notiDlg;
					Log.d("bdc", "UserID: " + result);
					notiDlg = new AlertDialog.Builder(getContext());
					if (result.equalsIgnoreCase("ERROR")) {
						notiDlg.setTitle("Đăng nhập lỗi ");
						notiDlg.setMessage("Không thể đăng nhập hệ thống \n Vui lòng đăng nhập lại");
						notiDlg.setPositiveButton("OK", null);
					} else {

						notiDlg.setTitle("Đăng nhập thành công ");
						notiDlg.setMessage("Vui lòng chọn bài hát để tải lên hệ thống");
						mPref.edit();
						// Storing the ID lets later uploads skip the login dialog, since
						// uploadRecordSong only compares it with "-1".
						mPref.setLoginUser(result);
						mPref.commit();
						notiDlg.setPositiveButton("Gửi bài",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Reopens the post dialog for the record saved on kserver
										// when the upload began.
										postToServer(result,
												kserver.userRecordVideo
														.getFileName());

									}
								});
						notiDlg.setNegativeButton("Huỷ", null);

					}
					notiDlg.show();
				}
				else if (action.equalsIgnoreCase("TASKREGISTER")) {
					AlertDialog.Builder notiDlg;
					Log.d("bdc", "UserID: " + result);

					notiDlg = new AlertDialog.Builder(getContext());
					if (result.equalsIgnoreCase("ERROR")) {
						notiDlg.setTitle("Đăng ký lỗi ");
						notiDlg.setMessage("Không thể đăng ký tài khoản mới \n Vui lòng thử lại!");
						notiDlg.setPositiveButton("OK", null);
					} else if (result.equalsIgnoreCase("existing_user_login")
							|| result.equalsIgnoreCase("existing_user_email")) {
						notiDlg.setTitle("Không thể đăng ký mới  ");
						notiDlg.setMessage("Tên hoặc email đã tồn tại\n vui lòng chọn tên khác !");
						notiDlg.setPositiveButton("OK", null);
					} else {
						notiDlg.setTitle("Đăng ký thành công  ");
						notiDlg.setMessage("Vui lòng chọn bài hát để tải lên hệ thống.");
						mPref.edit();
						mPref.setLoginUser(result);
						mPref.commit();
						notiDlg.setPositiveButton("Gửi bài",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The same continuation as after login: the new ID is used
										// at once for the pending record.
										postToServer(result,
												kserver.userRecordVideo
														.getFileName());

									}
								});
						notiDlg.setNegativeButton("Huỷ", null);

					}
					notiDlg.show();
				}

				else if (action.equalsIgnoreCase("TASKPOST")) {
					Log.d("bdc", "PostID: " + result);
					AlertDialog.Builder notiDlg;

					notiDlg = new AlertDialog.Builder(getContext());
					if (result.equalsIgnoreCase("ERROR")) {

						notiDlg.setTitle("Lỗi");
						notiDlg.setMessage("Không thể tải bài hát lên mạng \n Vui lòng thử lại sau !");
					} else {

						notiDlg.setTitle("Tải lên thành công");
						notiDlg.setMessage("Vào trang thông tin để xem và bình luận !");

						// Saves the post ID and the uploaded flag, then reloads the list, so the
						// option dialog switches to the share array and uploadRecordSong shares
						// instead.
						kserver.userRecordVideo.setPostId(result);
						kserver.userRecordVideo.setUploaded(true);
						kserver.userRecordVideo.save();
						createList();
						
						// The share button is added only on success; the neutral OK button is
						// added in both cases.
						notiDlg.setPositiveButton("Share Facebook",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										postToFacebook(result);
									}
								});

					}
					notiDlg.setNeutralButton("OK", null);
					notiDlg.show();
				}
			}
		}

	};
}
