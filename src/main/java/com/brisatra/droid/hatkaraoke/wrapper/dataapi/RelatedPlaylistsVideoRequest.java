package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest.HttpRequestListener;
import com.brisatra.droid.hatkaraoke.util.HttpRequest.ResultCode;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty.RelatedPlaylistsType;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeAccount.OnRefreshTokenListener;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.Channels;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.PlaylistItems;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.VideosDetail;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.ChannelsListMethodUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.PlaylistItemsListMethodUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.VideosListMethodUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 関連する動画を一括で取得する。
 * 
 * チャンネルID取得
 *   ↓
 * プレイリストID取得
 *   ↓
 * 動画IDの一覧取得
 *   ↓
 * 動画IDから情報取得
 *   ↓
 * レスポンス
 */
public class RelatedPlaylistsVideoRequest implements HttpRequestListener<JSONObject> {
	
	private static final String TAG = "RelatedPlaylistsVideoRequest";
	
	/**
	 * Upper bound on collected items, checked in isNextList. It counts items, not pages, so the
	 * last page can overshoot. With 499 collected and a token present, one more full page is still
	 * fetched.
	 */
	private static final int VIDEO_MAX_NUM = 500;								// 最大動画数。
	
	
	/**
	 * 状態
	 */
	private enum State {
		RUN_CHANNELS_LIST,
		RUN_PLAYLISTITEMS_LIST,
		RUN_VIDEOS_LIST
	}
	
	
	/**
	 * Picks the parser for the next response. Each run method sets it before sending its request.
	 */
	private State mState = State.RUN_CHANNELS_LIST;								// 状態
	private VideosRequestListener mListener = null;								// リクエストリスナー
	private Channels mChannels = new Channels();								// テンプレート
	private PlaylistItems mPlaylistItems = new PlaylistItems();					// テンプレート
	private VideosDetail mVideosDetail = new VideosDetail();					// テンプレート
	private String mPlaylistId = null;											// プレイリストID
	private String mVideoId = null;												// 動画ID
	/**
	 * Token from the latest playlist-items response. Null or empty means no further page.
	 */
	private String mNextPageToken = null;										// 次ページトークン
	private List<VideoItem> mItems = null;										// 動画一覧
	private Context mContext = null;											// アプリケーションコンテキスト
	private ResponseProperty.RelatedPlaylistsType mRelatedPlaylistsType = RelatedPlaylistsType.FAVORITES; // 関連プレイリスト
	private YouTubeAccount mYouTubeAccount = null;           					// YouTubeアカウント
	/**
	 * Set while a token refresh is pending. A second unauthorized response is then reported as
	 * FAILURE rather than refreshing again.
	 */
	private boolean mRefreshAuthTokenFlag = false;								// 認証リフレッシュフラグ。繰り返し処理を防ぐ
	

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 * @param listener リクエストリスナー。コールバックで一覧取得した際の処理を記述する。
	 */
	public RelatedPlaylistsVideoRequest(Context context, RelatedPlaylistsType relatedPlaylistsType, YouTubeAccount youTubeAccount, VideosRequestListener listener) {
		mContext = context;
		mRelatedPlaylistsType = relatedPlaylistsType;
		mYouTubeAccount = youTubeAccount;
		mListener = listener;
	}
	
	
	/**
	 * {@inheritDoc}<br>
	 * リクエスト開始する。
	 */
	@Override
	public void onStart() {
		// 何もしない
	}

	
	/**
	 * {@inheritDoc}<br>
	 * リクエスト完了する。
	 */
	@Override
	public void onFinish(ResultCode result, JSONObject json) {
		
		// An unauthorized response while logged in gets one token refresh. A repeat of it, or any
		// other failure, is reported with a null list.
		if (result != ResultCode.SUCCESS) {
			
			// アクセストークンの期限切れチェック
			if (result == ResultCode.NETWORK_UNAUTHORIZED_ERROR && mYouTubeAccount.isLoggedIn()) {
				if (!mRefreshAuthTokenFlag) { 
					// 1番目の場合はトークンをリフレッシュ
					mRefreshAuthTokenFlag = true;
					mYouTubeAccount.refreshAuthToken(new RefreshTokenListener());
					// The listener is not notified here. RefreshTokenListener resumes the chain or
					// reports FAILURE.
					return;
				}
				else {
					// 2番目以降の場合はエラー
					result = ResultCode.FAILURE;
				}
			}
			
			// リフレッシュ処理フラグを戻す
			mRefreshAuthTokenFlag = false;
			
			// ネットワークで異常が発生した
			mListener.onFinish(result, null);
			return;
		}
		else {
			// リフレッシュ処理フラグを戻す
			mRefreshAuthTokenFlag = false;
		}
		
		
		try {
			
			switch (mState) {
			case RUN_CHANNELS_LIST:
				if (!parseChannelsList(json)) {
					// 失敗した場合
					mListener.onFinish(ResultCode.FAILURE, null);
					return;
				}
				
				// 次の処理へ
				runPlaylistItemsList();
				break;
				
			case RUN_PLAYLISTITEMS_LIST:
				// The page token is stored before the video ID check, so it changes even when this
				// step fails.
				if (!parsePlaylistItemsList(json)) {
					// 失敗した場合
					mListener.onFinish(ResultCode.FAILURE, null);
					return;
				}
				
				// 次の処理へ
				runVideosList();
				break;
				
			case RUN_VIDEOS_LIST:
				if (!parseVideosList(json)) {
					// 失敗した場合
					mListener.onFinish(ResultCode.FAILURE, null);
					return;
				}
				
				// リスナーに結果通知する
				mListener.onFinish(result, mItems);
				break;
			}
		}
		catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			
			// 異常発生
			mListener.onFinish(ResultCode.FAILURE, null);
		}
	}

	
	/**
	 * {@inheritDoc}<br>
	 * リクエストキャンセルする。
	 */
	@Override
	public void onCancel() {
		// 何もしない
	}

	
	/**
	 * 検索一覧を取得する。
	 * 
	 * 続きがある場合は続きを、続きが無い場合は最初から取得する。
	 */
	public void list() {
		// 次の一覧が存在しない場合
		if (!isNextList()) {
			// 1. チャンネルID取得から実行
			// The earlier list and page token are dropped, so the run starts from the first page.
			mNextPageToken = null;
			mItems = null;
			runChannelsList();
		}
		else {
			// 2. 動画IDの一覧取得から実行
			runPlaylistItemsList();
		}
	}

	
	/**
	 * 次の一覧が存在するか判定する。
	 * @return true:存在する, false:存在しない
	 */
	public boolean isNextList() {
		// All must hold: a page token, a delivered list and fewer than 500 items. Once one fails,
		// list() starts over from the channel lookup.
		return !StringUtil.isEmpty(mNextPageToken) && mItems != null && VIDEO_MAX_NUM > mItems.size();
	}
	
	
	// ---------------------------------------------------------------
	// private
	// ---------------------------------------------------------------
	
	/**
	 * リフレッシュトークンリスナー。<br>
	 */
	private class RefreshTokenListener implements OnRefreshTokenListener {

		@Override
		public void onFinish(com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeAccount.ResultCode result) {
			// 結果にて処理を振り分け
			switch (result) {
			case SUCCESS:
				// それぞれの状態から再実行
				RelatedPlaylistsVideoRequest.this.list();
				break;
				
			case FAILURE:
				// リフレッシュ処理フラグを戻す
				mRefreshAuthTokenFlag = false;
				// リスナーにエラーで結果通知する
				mListener.onFinish(ResultCode.FAILURE, null);
				break;
			}
		}
		
	}
	
	
	/**
	 * 1. チャンネルID取得する。<br>
	 */
	private void runChannelsList() {
		// ステートセット
		mState = State.RUN_CHANNELS_LIST;
		
		// チャンネルID取得
		ChannelsListMethodUtil.request(mContext, this, mChannels, mRelatedPlaylistsType, mYouTubeAccount.getAuthToken());
	}
	 
	
	/**
	 * チャンネルID取得の応答を解析する。
	 * @param json チャンネルID取得の応答JSON
	 * @return true:正常, false:異常
	 * @throws JSONException JSON例外
	 */
	private boolean parseChannelsList(JSONObject json) throws JSONException {
		// プレイリストID取得
		mPlaylistId = ChannelsListMethodUtil.parsePlaylistId(
				json,
				mRelatedPlaylistsType);
		
		// プレイリストIDが取得できなければ異常
		return !StringUtil.isEmpty(mPlaylistId);
	}
	
	
	/**
	 * 2. 動画IDの一覧を取得する。<br>
	 */
	private void runPlaylistItemsList() {
		// ステートセット
		mState = State.RUN_PLAYLISTITEMS_LIST;
		
		// 動画IDの一覧を取得
		PlaylistItemsListMethodUtil.request(
				mContext,
				this,
				mPlaylistItems, 
				mPlaylistId, 
				mNextPageToken, 
				mYouTubeAccount.getAuthToken());
	}
	 
	
	/**
	 * 動画IDの一覧取得の応答を解析する。
	 * @param json 動画IDの一覧取得の応答JSON
	 * @return true:正常, false:異常
	 * @throws JSONException JSON例外
	 */
	private boolean parsePlaylistItemsList(JSONObject json) throws JSONException {
		// 次ページトークン取得
		mNextPageToken = PlaylistItemsListMethodUtil.parseNextPageToken(json);
		
		// 動画ID一覧取得
		mVideoId = PlaylistItemsListMethodUtil.parseVideoId(json);
		
		// 動画IDが取得できなければ異常
		return !StringUtil.isEmpty(mVideoId);
	}
	
	
	/**
	 * 3. 動画IDから詳細情報を取得する。<br>
	 */
	private void runVideosList() {
		// ステートセット
		mState = State.RUN_VIDEOS_LIST;
		
		// 動画詳細を取得
		VideosListMethodUtil.request(
				mContext,
				this,
				mVideosDetail, 
				mVideoId);
	}
	 
	
	/**
	 * 動画詳細取得の応答を解析する。
	 * @param json 動画詳細取得の応答JSON
	 * @return true:正常, false:異常
	 * @throws JSONException JSON例外
	 */
	private boolean parseVideosList(JSONObject json) throws JSONException {
		// 取得済み動画一覧を解析
		List<VideoItem> items = VideosListMethodUtil.parse(json);
		// A page with no video details counts as failure, even if a page token was received.
		if (items == null || items.isEmpty()) {
			// 動画情報が取得できなければ異常
			return false;
		}
		
		// 動画一覧にセットする
		if (mItems == null) {
			// The first page's list becomes the accumulator and later pages are appended to it. A
			// list the listener already received keeps growing while later pages are read.
			mItems = items;
		}
		else {
			for (VideoItem item : items) {
				mItems.add(item);
			}
		}
		return true;
	}
}
