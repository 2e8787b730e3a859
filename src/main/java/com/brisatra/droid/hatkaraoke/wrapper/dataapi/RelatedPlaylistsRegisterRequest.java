/*
 * Adds one video to the signed-in account's related playlist with two chained asynchronous
 * requests: a channel lookup that yields the playlist ID, then a playlist-item insert. The object
 * passes itself as the HTTP listener for both requests. mState records which request is
 * outstanding, so onFinish knows how to parse each response and what to run next. If a response is
 * unauthorized while the account is logged in, the auth token is refreshed once and the chain
 * restarts from the channel lookup. The outcome reaches the caller's listener as a ResultCode.
 */
package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

import android.content.Context;
import android.util.Log;

import com.brisatra.droid.hatkaraoke.util.HttpRequest.HttpRequestListener;
import com.brisatra.droid.hatkaraoke.util.HttpRequest.ResultCode;
import com.brisatra.droid.hatkaraoke.util.StringUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty.RelatedPlaylistsType;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeAccount.OnRefreshTokenListener;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.Channels;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.resource.PlaylistItems;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.ChannelsListMethodUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.PlaylistItemsInsertMethodUtil;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.YouTubeErrorUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入り登録する。
 * 
 * チャンネルID取得
 *   ↓
 * 動画登録
 */
public class RelatedPlaylistsRegisterRequest implements HttpRequestListener<JSONObject> {
	
	private static final String TAG = "RelatedPlaylistsRegisterRequest";
	
	
	/**
	 * 登録リクエストリスナー
	 */
	public interface RelatedPlaylistsRegisterRequestListener {
		/**
		 * 登録完了イベント。
		 * @param resultCode 実行結果
		 */
		public void onFinish(ResultCode resultCode);
	}
	
	
	/**
	 * 状態
	 */
	private enum State {
		/**
		 * Set by runChannelsList just before its request is sent, so onFinish parses the reply as
		 * a playlist-ID lookup.
		 */
		RUN_CHANNELS_LIST,
		RUN_PLAYLISTITEMS_INSERT
	}
	
	
	private State mState = State.RUN_CHANNELS_LIST; 							// 状態
	private RelatedPlaylistsRegisterRequestListener mListener = null;			// リクエストリスナー
	private Channels mChannels = new Channels();								// テンプレート
	private PlaylistItems mPlaylistItems = new PlaylistItems();					// テンプレート
	/**
	 * Filled by parseChannelsList and read by runPlaylistItemsInsert; it stays null until a
	 * channel lookup succeeds.
	 */
	private String mPlaylistId = null;											// プレイリストID
	private String mVideoId = null;												// 動画ID
	private Context mContext = null;											// アプリケーションコンテキスト
	private ResponseProperty.RelatedPlaylistsType mRelatedPlaylistsType =
			ResponseProperty.RelatedPlaylistsType.FAVORITES; 					// 関連プレイリスト
	private YouTubeAccount mYouTubeAccount = null;           					// YouTubeアカウント
	/**
	 * Set when a refresh starts and cleared on any later successful or reported response, so a
	 * second unauthorized reply in the same run becomes FAILURE instead of refreshing again.
	 */
	private boolean mRefreshAuthTokenFlag = false;								// 認証リフレッシュフラグ。繰り返し処理を防ぐ
	

	/**
	 * コンストラクタ
	 * @param context アプリケーションコンテキスト
	 * @param videoId 動画ID
	 * @param relatedPlaylistsType 関連プレイリスト種類
	 */
	public RelatedPlaylistsRegisterRequest(Context context, String videoId, RelatedPlaylistsType relatedPlaylistsType, YouTubeAccount youTubeAccount, RelatedPlaylistsRegisterRequestListener listener) {
		mContext = context;
		mVideoId = videoId;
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
		
		// Any non-success result ends here, before mState is consulted, so neither parse method
		// ever sees an error response.
		if (result != ResultCode.SUCCESS) {
		
			// アクセストークンの期限切れチェック
			if (result == ResultCode.NETWORK_UNAUTHORIZED_ERROR && mYouTubeAccount.isLoggedIn()) {
				// For example, an insert returns unauthorized, the token is refreshed, and
				// insert() reruns the channel lookup. If that lookup is also unauthorized, the
				// flag is already true, so the listener receives FAILURE.
				if (!mRefreshAuthTokenFlag) { 
					// 1番目の場合はトークンをリフレッシュ
					mRefreshAuthTokenFlag = true;
					mYouTubeAccount.refreshAuthToken(new RefreshTokenListener());
					// The listener is not notified here; RefreshTokenListener later either
					// restarts the chain or reports FAILURE.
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
			mListener.onFinish(result);
			return;
		}
		else {
			// リフレッシュ処理フラグを戻す
			mRefreshAuthTokenFlag = false;
		}
		
		
		try {
			
			switch (mState) {
			case RUN_CHANNELS_LIST:
				// A missing or empty playlist ID ends the chain with FAILURE, and no insert
				// request is sent.
				if (!parseChannelsList(json)) {
					// 失敗した場合
					mListener.onFinish(ResultCode.FAILURE);
					return;
				}
				
				// 次の処理へ
				runPlaylistItemsInsert();
				break;
				
			case RUN_PLAYLISTITEMS_INSERT:
				if (!parsePlaylistItemsInsert(json)) {
					// 失敗した場合
					mListener.onFinish(ResultCode.FAILURE);
					return;
				}
				
				// 成功
				mListener.onFinish(result);
				break;
			}
		}
		catch (JSONException e) {
			// A JSON parse error in either step ends the chain with FAILURE.
			Log.e(TAG, e.getMessage(), e);
			
			// 異常発生
			mListener.onFinish(ResultCode.FAILURE);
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
	 * お気に入り動画登録を開始する。
	 */
	public void insert() {
		// 1. チャンネルID取得から実行
		runChannelsList();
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
				// 最初から再実行
				RelatedPlaylistsRegisterRequest.this.insert();
				// The chain restarts from the channel lookup, even if the playlist ID was already
				// known, so every request is rebuilt with getAuthToken.
				break;
				
			case FAILURE:
				// リスナーにエラーで結果通知する
				mListener.onFinish(ResultCode.FAILURE);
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
	 * 2. 動画をプレイリストに登録する。<br>
	 */
	private void runPlaylistItemsInsert() {
		// ステートセット
		mState = State.RUN_PLAYLISTITEMS_INSERT;
		
		// This request takes the playlist ID stored by the first step. The auth token is read when
		// the request is built, not when the object is constructed.
		PlaylistItemsInsertMethodUtil.request(
				mContext,
				this,
				mPlaylistItems, 
				mPlaylistId, 
				mVideoId, 
				mYouTubeAccount.getAuthToken());
	}
	 
	
	/**
	 * 動画登録の応答を解析する。
	 * @param json 動画登録の応答JSON
	 * @return true:正常, false:異常
	 * @throws JSONException JSON例外
	 */
	private boolean parsePlaylistItemsInsert(JSONObject json) throws JSONException {
		// エラーが含まれていなければ成功
		return YouTubeErrorUtil.parseCheckError(json);
	}
}
