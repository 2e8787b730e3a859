/*
 * Plays one video full screen in a child player fragment, shows its caption from one of four
 * application-held video lists chosen by playInlist, and lets the user record the microphone to
 * MP3 while the video runs. onActivityCreated reads the arguments, wires the activity's views and
 * buttons, places the player fragment and creates the recorder. The player then calls back through
 * onSuccess, onLoaded, onPlaying, onError and onVideoEnded; these store the player, match each
 * loaded id against the list and enable recording. The player is kept in a static field so the
 * static media-button receiver can drive it. Driving-status callbacks release the player into a
 * PlaybackRecovery and reinitialize it later, with mErrorFlag telling onSuccess to restore instead
 * of load.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.UserRecordVideo;
import com.brisatra.droid.hatkaraoke.VideoItemRecord;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.RelatedPlaylistsRegisterRequest;
import com.brisatra.droid.hatkaraoke.wrapper.playerapi.Player;
import com.brisatra.droid.hatkaraoke.wrapper.playerapi.PlayerFragment;
import com.buihha.audiorecorder.RecMicToMp3;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the player's initialization and event listener; the PlayerFragment is built with this
 * instance, so every player callback below arrives here.
 */
public class FullScreenPlayFragment extends MyBaseFragment
	implements PlayerFragment.OnInitializedListener, Player.OnEventListener
{
    /**
     * Argument key for the Serializable PlaybackItem. Its getData().get(0) is the id matched
     * against the video lists, and the whole item is passed to the player's load.
     */
    public static final String KEY_PLAYBACK_ITEM = "KEY_PLAYBACK_ITEM";
    /**
     * Argument key for the title text. onActivityCreated calls replaceAll on the value with no
     * null check, so callers must supply it.
     */
    public static final String KEY_TITLE_NAME = "KEY_TITLE_NAME";
    // タイトルバーが非表示になるまでの時間を表す定数。（ミリ秒指定）
    private static final int TITLEBAR_VISIBLE_TIME = 3000;
    // タイトルバー制御のハンドラのメッセージタイプ。
    // タイトルバー非表示にする。
    private static final int MESSAGE_TYPE_TITLEBAR = 0;


    /**
     * Cleared by RelatedPlaylistsRegisterRequestListenerEx when a register request finishes.
     */
    private boolean mIsRegsterRequest =  false;
    private RelativeLayout mTitleBar = null;
    private TextView mTitleText = null;

    private Button mTitleLeftButton = null;
    private ImageView mTitleRightButton = null;

    /**
     * Built in onAttach on the main looper; every message it handles hides the title bar, whatever
     * its what code.
     */
    private Handler mHandler = null;
    /**
     * The view-holding fragment taken from mPlayerFragment and placed in
     * R.id.youTubePlayerFragment; onSuccess reaches the player view through its first child.
     */
    private Fragment mFragment = null;
    private PlaybackItem mPlaybackItem = null;
    // 非表示タイトルバーの表示状態を表す定数
    private boolean mIsVisibleTitleBar = true;
    // YouTubePlayerの制御用。
    private PlayerFragment mPlayerFragment = null;
    /**
     * Snapshot returned by mPlayer.release(). onSuccess restores from it while mErrorFlag is set,
     * and the stop-record handler reads its seek position while no player exists.
     */
    private Player.PlaybackRecovery mPlaybackRecovery = null;
    // エラーが発生したかどうかを表すフラグ。
    // 該当フラグを活用して接続中にエラーが発生したかを検知する。
    private boolean mErrorFlag = false;
    private String mTitleName = null;
    /**
     * Id passed to the latest onLoaded; it is only stored.
     */
    private String mVideoId = null;
    // 画面を表示する際にビデオを再生するかを表すフラグ。
    // 初期値は再生する。
    private boolean mIsNeedPlaying = true;

    /**
     * Media-button registration happens in onActivityCreated and again in every onResume; it is
     * undone only in onDestroyView.
     */
    private AudioManager mAudioManager;
    private ComponentName mRemoteControlResponder;

    /**
     * Static because RemoteControlReceiver is a static nested class that the system creates with
     * no fragment reference; it reaches the player only through this field. It is null before the
     * first onSuccess and while driving has released the player, and one value is shared by every
     * instance of this fragment.
     */
    private static Player mPlayer = null;

    /**
     * The list entry whose id matched the current video. It stays null when nothing matched, and
     * the favourite buttons and the score dialog check for that.
     */
    private VideoItem item;

    /**
     * Selects the application list that supplies captions: 0 getVideoItems, 1 getCatvideoItems, 2
     * getWatchlaterItems, 3 getPlVideoItems. Any other value fills nothing. The no-argument
     * constructor leaves it at 0.
     */
    public int playInlist ;
    // Recorder

    private RecMicToMp3 recorder;

    /**
     * Record and Stop are enabled in turn: Stop only while recording, Record only after a video
     * has loaded and while no recording is running.
     */
    private Button recordBtn;
    private Button stopRecordBtn;
    private Button watchlaterBtn;

    private TextView titlevideo, mTextviewcount, mTextviewDuration;

    /**
     * Holds the compression flag that the toggle writes and the record button reads.
     */
    private MyPreferences mPref;

    /**
     * Disabled while recording and enabled again when recording stops, so the quality chosen at
     * Record holds for the whole take.
     */
    private ToggleButton toggleCompress;

    /**
     * タイトルバー「戻る」ボタンのクリックリスナー。
     */
    private View.OnClickListener mTitleLeftButtonClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen and then calls setGoneDrivingForce on the activity; every exit
                // path in this class uses this same pair of calls.
                getFragmentManager().popBackStack();
                getParentActivity().setGoneDrivingForce();
            }
        };


    /**
     * タイトルバー「お気に入り」ボタンのクリックリスナー。
     */
    private View.OnClickListener mTitleRightButtonClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One builder serves both outcomes; its OK button has no listener and only closes
                // the dialog.
                AlertDialog.Builder builderbtnOK=new AlertDialog.Builder(getActivity())
                        .setPositiveButton("OK", null);
                // item is null when the current video matched no list entry, so nothing is saved
                // in that case and the second message is shown.
                if(item != null){
                    VideoItemRecord video=new VideoItemRecord(item);
                    // Persists a VideoItemRecord built from the matched entry.
                    video.save();
                    builderbtnOK.setMessage("Đã lưu vào danh sách yêu thích !");
                    builderbtnOK.show();
                }else{
                    builderbtnOK.setMessage("Không thể lưu vào danh sách yêu thích !");
                    builderbtnOK.show();
                }

            }
        };


    /**
     * 再生用View(FrameLayout)のクリックリスナー。
     */
    private View.OnClickListener mPlayerViewClickListener =
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibleTitleBar(!mIsVisibleTitleBar);
            }
        };

    /**
     * コンストラクタ。<br>
     */
    public FullScreenPlayFragment() {}

    /**
     * Takes the list selector stored in playInlist; see that field for the codes.
     */
    public FullScreenPlayFragment(int type) {
        playInlist = type;
    }
    /**
     * オーバーライドメソッド。<br/>
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // フルスクリーン再生のため、強制的にtrue指定。
        setFullScreen(true);

        // タイトルバーの制御用Handler。
        mHandler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The message type is not checked, so any message posted here hides the bar.
                setVisibleTitleBar(false);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_fullscreenplay, container, false);
    }
    @Override
    public void onDestroyView() {
        // A recording still running when the view is torn down is stopped here. recorder is null
        // when no PlaybackItem was given, which the null check covers.
        if(recorder != null && recorder.isRecording()){
            recorder.stopRecording();
        }
        // Balances the registrations made in onActivityCreated and onResume.
        mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        super.onDestroyView();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Routes driving-status and track-key events to mCallbackListener; the exit paths set the
        // listener back to null.
        getParentActivity().setCallbackListener(mCallbackListener);
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Names the static RemoteControlReceiver in this package as the media-button target, so
        // button intents go to that receiver and not to this fragment instance.
        mRemoteControlResponder = new ComponentName(getContext().getPackageName(),
                RemoteControlReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTitleName = bundle.getString(KEY_TITLE_NAME);
            mPlaybackItem = (PlaybackItem)bundle.getSerializable(KEY_PLAYBACK_ITEM);
        }


        // タイトルバー関連の設定。
        mTitleBar =
            (RelativeLayout)getActivity().findViewById(R.id.play_title);
        mTitleText =
            (TextView)getActivity().findViewById(R.id.play_title_center_text);
        mTitleLeftButton =
            (Button)getActivity().findViewById(R.id.play_title_left_button);
        mTitleRightButton =
            (ImageButton)getActivity().findViewById(R.id.play_title_right_button);

        // The caption views belong to the activity's layout, so they are found through getActivity
        // and not through this fragment's own view.
        titlevideo =(TextView)getActivity().findViewById(R.id.list_video_title);
        mTextviewcount =(TextView)getActivity().findViewById(R.id.list_video_view_count);
        mTextviewDuration =(TextView)getActivity().findViewById(R.id.list_video_duration);

        // Removes only the two exact spellings karaoke and Karaoke; as regexes these words match
        // literally. For example, "Song Karaoke Beat" becomes "Song  Beat".
        mTitleName =  mTitleName.replaceAll("karaoke","");
        mTitleName =  mTitleName.replaceAll("Karaoke","");


        mTitleText.setText(mTitleName);
        mTitleLeftButton.setOnClickListener(mTitleLeftButtonClickListener);
        mTitleRightButton.setOnClickListener(mTitleRightButtonClickListener);

        mTitleRightButton.setEnabled(true);
        // Without a PlaybackItem, no player, recorder or button listeners are set up. The player
        // callbacks and onDestroyView's recorder use all depend on this branch having run.
        if (mPlaybackItem != null ) {
            // The player fragment gets this fragment as its listener; initialize leads to
            // onSuccess or onFailure.
            mPlayerFragment = new PlayerFragment(this);
            mFragment = mPlayerFragment.getFragment();

            // プレイヤーを初期化し、再生用のFragmentを配置する。
            mPlayerFragment.initialize();
            // The child fragment manager ties the player fragment's lifecycle to this fragment.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.youTubePlayerFragment, mFragment);
            ft.commit();

            // Fills the caption for the first queued id before the player reports anything;
            // onLoaded repeats the match for each video that loads later.
            if (playInlist == 0) {
                List<VideoItem> videoItems =
                        ((MyApplication) getActivity().getApplication())
                                .getVideoItems();
                // A null list matches nothing, so item stays null and the set-up below still runs.
                if (videoItems == null) {
                    videoItems = new ArrayList<VideoItem>();
                }
                for (final VideoItem videoItem : videoItems) {
                    // The comparison ignores case against the PlaybackItem's first id, so "abc"
                    // and "ABC" match.
                    if (videoItem.getId().equalsIgnoreCase(mPlaybackItem.getData().get(0))) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();

                        // Strips three spellings of the word; a mixed spelling such as "KaraOke"
                        // stays in the title.
                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        // The break keeps the first matching entry for list 0.
                        item = videoItem;
                        break;
                    }
                }
            }  else if(playInlist==1){
                    // This list must be non-null here. With no break in the loop, when two entries
                    // share the id, the last one ends up in item and in the captions.
                    List<VideoItem> videoItems =((MyApplication) getActivity().getApplication()).getCatvideoItems();

                    for (final VideoItem videoItem : videoItems) {
                        if (videoItem.getId().equalsIgnoreCase(mPlaybackItem.getData().get(0))) {
                            mTextviewcount.setText(videoItem.getViewCount());
                            mTextviewDuration.setText(videoItem.getDuration());
                            String videotitle = videoItem.getTitle();

                            videotitle = videotitle.replaceAll("Karaoke", "");
                            videotitle = videotitle.replaceAll("karaoke", "");
                            videotitle = videotitle.replaceAll("KARAOKE", "");
                            titlevideo.setText(videotitle);
                            item = videoItem;
                        }
                    }
            }else if(playInlist==3){
                // Same match for code 3, against getPlVideoItems.
                List<VideoItem> videoItems =((MyApplication) getActivity().getApplication()).getPlVideoItems();

                for (final VideoItem videoItem : videoItems) {
                    if (videoItem.getId().equalsIgnoreCase(mPlaybackItem.getData().get(0))) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();

                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        item = videoItem;
                    }
                }
            }else if(playInlist==2){
                // Same match for code 2, against getWatchlaterItems.
                List<VideoItem> videoItems =((MyApplication) getActivity().getApplication()).getWatchlaterItems();

                for (final VideoItem videoItem : videoItems) {
                    if (videoItem.getId().equalsIgnoreCase(mPlaybackItem.getData().get(0))) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();

                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        item = videoItem;
                    }
                }
            }

            // Recorder
            watchlaterBtn = (Button) getActivity().findViewById(R.id.btnsavesong);
            recordBtn = (Button) getActivity().findViewById(R.id.btnrecord);
            // Both recording buttons start disabled; onLoaded enables Record once a video has
            // loaded.
            recordBtn.setEnabled(false);

            stopRecordBtn = (Button) getActivity().findViewById(R.id.btnstoprecord);
            stopRecordBtn.setEnabled(false);

            // Same save-or-refuse flow as the title-bar favourite button, using the same matched
            // item.
            watchlaterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                AlertDialog.Builder builderbtnOK=new AlertDialog.Builder(getActivity())
                        .setPositiveButton("OK", null);
                if(item != null){
                    VideoItemRecord video=new VideoItemRecord(item);
                    video.save();
                    builderbtnOK.setMessage("Đã lưu vào danh sách yêu thích !");
                    builderbtnOK.show();
                }else{
                    builderbtnOK.setMessage("Không thể lưu vào danh sách yêu thích !");
                    builderbtnOK.show();
                }

                }
            });
            recordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording needs the player's position, which is gone while driving has
                    // released the player.
                    if(mPlayer == null){
                        showMessage(getString(R.string.msg_block_controlling));
                        return;
                    }
                    // If no onLoaded has named the file yet, the first title in the selected list
                    // is used instead.
                    if(recorder.getNameFile() == null){

                        setFirstNameFile();
                    }

                    // The preference holds the inverse of the toggle: checked means
                    // getCompressType is false, that is high quality.
                    recorder.highquality = !mPref.getCompressType();
                    // Ties the take to the video: the start is the player position now, and the
                    // end starts as the video's total length. Stop overwrites the end, but
                    // onVideoEnded leaves it at the total length.
                    UserRecordVideo recordInfo = new UserRecordVideo(item);
                    recordInfo.setStartTime(mPlayer.getCurrentTimeMillis());
                    recordInfo.setEndTime(mPlayer.getTotalTimeMillis());
                    recorder.recordVideoMeta = recordInfo;
                    // Record can be clicked only after onLoaded has enabled it, and by then
                    // recorder, mPref and toggleCompress are all set.
                    recorder.startRecording();
                    Log.d("BDC", "start record high quality ");

                    // Switches to the recording state: only Stop is usable, and the quality toggle
                    // is locked.
                    recordBtn.setEnabled(false);
                    stopRecordBtn.setEnabled(true);
                    toggleCompress.setEnabled(false);


                }
            });

            stopRecordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recordVideoMeta was set when recording started, so Stop must follow Record.
                    // While driving has released the player, the end is where it was released.
                    recorder.recordVideoMeta.setEndTime(mPlayer != null
                            ? mPlayer.getCurrentTimeMillis() : mPlaybackRecovery.getSeekPosition());
                    // The end time is written before stopping, so the metadata is complete when
                    // the recorder finishes.
                    recorder.stopRecording();

                    // Returns to the idle state: Record and the toggle are usable again, and Stop
                    // is not.
                    recordBtn.setEnabled(true);
                    stopRecordBtn.setEnabled(false);
                    toggleCompress.setEnabled(true);
                }
            });

            // Assigned after the record listener is attached; that listener reads mPref only when
            // clicked, and by then it is set.
            mPref = new MyPreferences(getContext()); // preference
            toggleCompress = (ToggleButton) getActivity().findViewById(R.id.btntoogleCompress);
            // The toggle shows the inverse of the stored flag: a stored false gives a checked
            // toggle, which the record button turns into highquality true.
            toggleCompress.setChecked(!mPref.getCompressType());
            toggleCompress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Writes the inverse of the check state between edit and commit, so the stored
                    // flag always stays the opposite of the toggle.
                    mPref.edit();
                    mPref.setCompressType(!isChecked);
                    mPref.commit();
                }
            });
            // Recorder
            recorder = new RecMicToMp3(); // Recorder

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume; onDestroyView is the only place the registration is
        // removed.
        mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
    }

    /**
     * YouTubePlayerの初期化成功時イベントメソッド。<br/>
     */
    @Override
    public void onSuccess(Player player, boolean wasRestored) {
        // From here the media-button receiver and the track keys act on this player.
        mPlayer = player;
        mPlayer.setOnEventListener(this);

        // When wasRestored is true, nothing is loaded and no click listener is attached.
        if (!wasRestored) {
            // With mErrorFlag set, the previous player was released by onError or by the driving
            // callback, so playback is restored from mPlaybackRecovery instead of loading
            // mPlaybackItem.
            if (!mErrorFlag) {
                mPlayer.load(mPlaybackItem);
            } else {
                mPlaybackRecovery.restore(mPlayer);
            }

            FrameLayout frameLayout =
                    (FrameLayout)mFragment.getView();
            // The player's view is the frame's first child; tapping it toggles the title bar.
            if (frameLayout != null) {
                View playerView = frameLayout.getChildAt(0);
                playerView.setOnClickListener(mPlayerViewClickListener);
            }
        }
    }

    /**
     * YouTubePlayerの初期化失敗時イベントメソッド。<br/>
     */
    @Override
    public void onFailure(
        PlayerFragment.InitializationErrorReason error) {
        switch (error) {
        case FAILURE:
            // Initialization failed: a play-error dialog whose OK button leaves the screen.
            getParentActivity().showPlayerErrorDialog(
                PLAYER_ERROR_TYPE.ERROR_PLAY,
                new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                        //OKボタンが押された時のリスナー
                        getFragmentManager().popBackStack();
                        getParentActivity().setGoneDrivingForce();
                    }
                });
            break;
        // The positive button calls startGooglePlay for the player app package, the negative
        // button leaves the screen, and any other button does nothing.
        case VERSION_UPDATE:
            getParentActivity().showPlayerErrorDialog(
                PLAYER_ERROR_TYPE.ERROR_VERSION,
                new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            //OKボタンが押された時のリスナー
                            getParentActivity().startGooglePlay(
                                MainActivity.GOOGLE_PLAY_PACKAGE.GOOGLE_YOUTUBE);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            //キャンセルボタンが押された時のリスナー
                            getFragmentManager().popBackStack();
                            getParentActivity().setGoneDrivingForce();
                        }
                    }
                });
            break;
        // Any other reason is ignored.
        default:
            break;
        }
    }

    /**
     * YouTubePlayerIAPIイベントの一時停止時のイベントメソッド。<br/>
     */
    @Override
    public void onPaused() {
        setVisibleTitleBar(true);
    }

    /**
     * YouTubePlayerIAPIイベントのローディング時のイベントメソッド。<br/>
     */
    @Override
    public void onLoading() {
    }

    /**
     * YouTubePlayerIAPIイベントのプレイリスト再生完了時のイベントメソッド。<br/>
     */
    @Override
    public void onPlaylistEnded() {
    }

    /**
     * YouTubePlayerIAPIイベントの再生時のイベントメソッド。<br/>
     */
    @Override
    public void onPlaying() {
        // Reaching playback ends the recovery. A later UNKNOWN error may retry once more, and a
        // later reinitialization will not start playback in onLoaded unless the driving callback
        // sets mIsNeedPlaying again.
        setVisibleTitleBar(true);
        mErrorFlag = false;
        mIsNeedPlaying = false;
    }



    /**
     * YouTubePlayerIAPIイベントのエラー発生時のイベントメソッド。<br/>
     */
    @Override
    public void onError(Player.PlaybackErrorReason error) {
        switch (error) {
        case UNKNOWN:
            // Only one automatic recovery runs per error. The flag stays set until onPlaying
            // clears it, so another UNKNOWN before playback resumes falls through to the error
            // dialog below.
            if (!mErrorFlag) {
                mErrorFlag = true;
                // Unlike the driving path, mPlayer is not set to null here; onSuccess replaces it
                // with the new player.
                mPlaybackRecovery = mPlayer.release();
                mPlayerFragment.initialize();
                break;
            }

        // Declined restricted content, and an UNKNOWN that has already been retried, both show the
        // play-error dialog and leave the screen on OK.
        case USER_DECLINED_RESTRICTED_CONTENT:
            getParentActivity().showPlayerErrorDialog(
                PLAYER_ERROR_TYPE.ERROR_PLAY,
                new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                        //OKボタンが押された時のリスナー
                        getFragmentManager().popBackStack();
                        getParentActivity().setGoneDrivingForce();
                    }
                });
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoaded(String videoId) {
        // Player callbacks can arrive after the fragment has detached; without an activity, the
        // lists, views and Record button are left alone.
        if(getActivity() != null){

            mVideoId = videoId;
            // True at start and after the driving callback paused a playing video. onPlaying
            // clears it, so a video later loaded by next or previous is not given an extra play
            // call here.
            if (mIsNeedPlaying) {
                mPlayer.play();
            }
            // Refreshes the caption and the recording file name for each newly loaded video,
            // matching on the id passed in and not on the PlaybackItem's first id.
            if(playInlist == 0){
                List<VideoItem> videoItems =
                        ((MyApplication) getActivity().getApplication())
                                .getVideoItems();
                if (videoItems == null) {
                    videoItems = new ArrayList<VideoItem>();
                }
                for (final VideoItem videoItem : videoItems) {
                    if (videoItem.getId().equalsIgnoreCase(videoId)) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();
                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        // The stripped title becomes the recording file name, so setFirstNameFile
                        // is skipped for later takes.
                        recorder.setNameFile(videotitle);
                        item = videoItem;
                    }
                }
            }else if(playInlist == 3){
                List<VideoItem> videoItems =
                        ((MyApplication) getActivity().getApplication())
                                .getPlVideoItems();
                for (final VideoItem videoItem : videoItems) {
                    if (videoItem.getId().equalsIgnoreCase(videoId)) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();

                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        recorder.setNameFile(videotitle);
                        item = videoItem;
                    }
                }
            }else if(playInlist == 1){
                List<VideoItem> videoItems =
                        ((MyApplication) getActivity().getApplication())
                                .getCatvideoItems();
                for (final VideoItem videoItem : videoItems) {
                    if (videoItem.getId().equalsIgnoreCase(videoId)) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();

                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        recorder.setNameFile(videotitle);
                        item = videoItem;
                    }
                }

            }else if(playInlist == 2){
                List<VideoItem> videoItems =
                        ((MyApplication) getActivity().getApplication())
                                .getWatchlaterItems();
                for (final VideoItem videoItem : videoItems) {
                    if (videoItem.getId().equalsIgnoreCase(videoId)) {
                        mTextviewcount.setText(videoItem.getViewCount());
                        mTextviewDuration.setText(videoItem.getDuration());
                        String videotitle = videoItem.getTitle();
                        videotitle = videotitle.replaceAll("Karaoke", "");
                        videotitle = videotitle.replaceAll("karaoke", "");
                        videotitle = videotitle.replaceAll("KARAOKE", "");
                        titlevideo.setText(videotitle);
                        recorder.setNameFile(videotitle);
                        item = videoItem;
                    }
                }
            }

            // Record becomes usable only from here, after recorder exists and a video has loaded,
            // whether or not a list entry matched.
            recordBtn.setEnabled(true);

        }


    }

    /**
     * True only when the account is logged in and the title is not the favourites string; a title
     * equal to getString(R.string.favorite) gives false.
     */
    private boolean isEnableTitleRightButton() {
        return getParentActivity().getYouTubeAccount().isLoggedIn()
                && !mTitleName.equals(getString(R.string.favorite));
    }

    /**
     * YouTubePlayerIAPIイベントの動画再生完了時のイベントメソッド。<br/>
     */

    @Override
    public void onVideoEnded() {
        // Ends any recording and resets the buttons just as Stop does, but it does not update the
        // end time, which stays the total length set at Record.
        recorder.stopRecording();
        recordBtn.setEnabled(true);
        stopRecordBtn.setEnabled(false);
        toggleCompress.setEnabled(true);
        LayoutInflater factory = LayoutInflater.from(getActivity());

        final View textEntryView = factory.inflate(
                R.layout.chamdiem, null);
        TextView txt = (TextView) textEntryView.findViewById(R.id.mark_txt);
        TextView txtsong = (TextView) textEntryView.findViewById(R.id.song_name);
        // The score comes from getMark and is unrelated to the recording.
        String mark = getMark();
        txt.setText(mark);
        // item is null when no list entry matched the video; the song name stays empty then.
        if (item != null) {
            // The full list title is shown here, without the word stripping used for the caption.
            txtsong.setText(item.getTitle());
        }
        final AlertDialog messageDialog = new AlertDialog.Builder(getContext())
                .setView(textEntryView)
                .show();
        // A handler on the calling thread's looper dismisses the dialog after 2 * 1000 = 2000 ms,
        // unless the user has already closed it.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            public void run() {
                if (messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            }
        };
        handler.postDelayed(runnable, 2 * 1000);

    }

    // エラーダイアログタイプ。

    public enum PLAYER_ERROR_TYPE {
        /**
         * Selects which dialog showPlayerErrorDialog builds: the play-failure one or the
         * version-update one.
         */
        ERROR_PLAY, ERROR_VERSION
    }

    // Drivingステイタスリスナ。

    /**
     * DrivingStatusListenerクラス。<br/>
     */
    private MainActivity.FragmentCallbackListener mCallbackListener =
        new MainActivity.FragmentCallbackListener() {
            @Override
            public void onSuccessLogin() {
            }
            @Override
            public void onFailureLogin() {
            }
            @Override
            public void onTrackUp() {
                // At the end of the list, a track-up leaves the screen and detaches the callback
                // so no more events reach this fragment. Keys are ignored while no player exists.
                if(mPlayer == null){
                    return;
                }
                // With a next video, the player advances; with none, the else branch leaves the
                // screen.
                if(mPlayer.hasNext()){
                    mPlayer.next();
                }else{
                    getFragmentManager().popBackStack();
                    getParentActivity().setGoneDrivingForce();
                    getParentActivity().setCallbackListener(null);
                }

            }
            @Override
            public void onTrackDown() {
                if(mPlayer == null){
                    return;
                }
                // Mirror of track-up: go to the previous video if there is one, otherwise leave
                // the screen and detach the callback.
                if(mPlayer.hasPrevious()){
                    mPlayer.previous();
                }else{
                    getFragmentManager().popBackStack();
                    getParentActivity().setGoneDrivingForce();
                    getParentActivity().setCallbackListener(null);
                }
            }
            @Override
            public void onLongTrackUp() {
                // A long press leaves at once, without checking mPlayer, and detaches the
                // callback.
                getFragmentManager().popBackStack();
                getParentActivity().setGoneDrivingForce();

                getParentActivity().setCallbackListener(null);
            }
            @Override
            public void onLongTrackDown() {
                getFragmentManager().popBackStack();
                getParentActivity().setGoneDrivingForce();

                getParentActivity().setCallbackListener(null);
            }
            @Override
            public void onResultUpdateYouTube() {
                // Reinitializes the player; onSuccess then loads or restores, depending on
                // mErrorFlag.
                mPlayerFragment.initialize();
            }
            @Override
            public void onReceiveDriving(boolean forceView) {
                // ドラビンステイタス取得処理。
                // 走行中は再生を停止してプレイヤーを解放し、停車時に再初期化する。
                if (forceView) {
                    // mIsNeedPlaying is set only when the video was playing, so a paused video
                    // stays paused after reinitialization. mErrorFlag is forced true so that
                    // onSuccess restores from the snapshot instead of loading.
                    if (mPlayer != null) {
                        if(mPlayer.isPlaying()) {
                            mPlayer.pause();
                            mIsNeedPlaying = true;
                        }
                        mErrorFlag = true;
                        mPlaybackRecovery = mPlayer.release();
                        // A null player blocks the media keys, the track keys and the record
                        // button until onSuccess runs again.
                        mPlayer = null;
                        setVisibleTitleBar(true);
                    }

                } else {
                    // Reinitializes only when the player was released, so repeated not-driving
                    // events do nothing.
                    if (mPlayer == null) {
                        mPlayerFragment.initialize();
                    }
                }
            }
        };

    /**
     * RelatedPlayListsリスナークラス。<br/>
     */
    private class RelatedPlaylistsRegisterRequestListenerEx
        implements
        RelatedPlaylistsRegisterRequest.RelatedPlaylistsRegisterRequestListener {
        /**
         * Clears the in-flight flag and shows a toast; any result other than SUCCESS counts as
         * failure.
         */
        @Override
        public void onFinish(HttpRequest.ResultCode result) {
            mIsRegsterRequest = false;
            if (result != HttpRequest.ResultCode.SUCCESS) {
                showMessage(
                    getResources().getString(R.string.favorite_regist_fail));
            } else {
                showMessage(getResources()
                            .getString(R.string.favorite_regist_success));
            }
        }
    }

    /**
     * タイトルバーの表示/非表示設定。現在は何もしない。
     *
     * @param isVisible タイトルバーの表示/非表示の状態。
     */
    private void setVisibleTitleBar(boolean isVisible) {
    }

    /**
     * メッセージをユーザ通知する。<br/>
     * 引数にユーザ通知する文字列を指定する。<br/>
     *
     * @param message: ユーザ通知メッセージ
     */
    private void showMessage(String message) {
        // Toastでメッセージ表示。
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }



    /**
     * Created by the system from the ComponentName registered above, so it reaches the player only
     * through the static mPlayer. Only key-down events act, so each press is handled once and the
     * matching key-up is ignored.
     */
    public static class RemoteControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent intentKey=intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(intentKey.getAction()==KeyEvent.ACTION_DOWN){
                if(mPlayer != null){
                    switch (intentKey.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        // The headset hook and PLAY_PAUSE both toggle between play and pause.
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if(mPlayer.isPlaying()){
                                mPlayer.pause();
                            }else{
                                mPlayer.play();
                            }
                            break;
                        // STOP only pauses; the player is not released.
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            if(mPlayer.isPlaying()){
                                mPlayer.pause();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if(mPlayer.hasNext()){
                                mPlayer.next();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if(mPlayer.hasPrevious()){
                                mPlayer.previous();
                            }
                            break;
                        // PLAY also toggles here, so pressing it during playback pauses the video.
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if(!mPlayer.isPlaying()){
                                mPlayer.play();
                            }else{
                                mPlayer.pause();
                            }
                            break;
                    }
                }

            }
        }

    }

    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        // The frame shows the app name and the SET_SESSION_OPENED bottom button while this screen
        // is up.
        frameDecoration.setTitleStringResId(R.string.app_name);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }

    // 80〜100のランダムな点数を返す。
    private String getMark(){
        Random r = new Random();
        // nextInt(21) yields 0 to 20; for example, a draw of 13 gives a score of 93.
        int bonus = r.nextInt(21) + 0;
        return String.valueOf(bonus+80);
    }

    /**
     * Same key handling as RemoteControlReceiver, except that PLAY only starts playback and never
     * pauses.
     */
    private BroadcastReceiver blReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            KeyEvent intentKey=intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if(intentKey.getAction()==KeyEvent.ACTION_DOWN){
                if(mPlayer != null){
                    switch (intentKey.getKeyCode()) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            if(mPlayer.isPlaying()){
                                mPlayer.pause();
                            }else{
                                mPlayer.play();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            if(mPlayer.isPlaying()){
                                mPlayer.pause();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if(mPlayer.hasNext()){
                                mPlayer.next();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if(mPlayer.hasPrevious()){
                                mPlayer.previous();
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            if(!mPlayer.isPlaying()){
                                mPlayer.play();
                            }
                            break;
                    }
                }

            }
        }

    };


    /**
     * Names the file after the first title in the selected list, not the current video's. Lists 1
     * to 3 must be non-null and non-empty, and list 0 must be non-empty when present. For any
     * other playInlist value, the name stays unset.
     */
    private  void setFirstNameFile(){
        if(playInlist == 0){
            List<VideoItem> videoItems =
                    ((MyApplication) getActivity().getApplication())
                            .getVideoItems();
            // Without a list the name stays null and the recorder picks its own.
            if (videoItems != null) {
                recorder.setNameFile(videoItems.get(0).getTitle());
            }
        }else if(playInlist == 3){
            List<VideoItem> videoItems =
                    ((MyApplication) getActivity().getApplication())
                            .getPlVideoItems();
            recorder.setNameFile(videoItems.get(0).getTitle());
        }else if(playInlist == 1){
            List<VideoItem> videoItems =
                    ((MyApplication) getActivity().getApplication())
                            .getCatvideoItems();
            recorder.setNameFile(videoItems.get(0).getTitle());
        }else if(playInlist == 2){
            List<VideoItem> videoItems =
                    ((MyApplication) getActivity().getApplication())
                            .getWatchlaterItems();
            recorder.setNameFile(videoItems.get(0).getTitle());
        }
    }
}
