package com.brisatra.droid.hatkaraoke.wrapper.dataapi;

/**
 * Each constant wraps a JSON field name used in API responses. get() returns that name, not the
 * constant name, so DEFAULT yields "default".
 */
public enum ResponseProperty {
	NEXT_PAGE_TOKEN("nextPageToken"),				// 次ページ情報
	ITEMS("items"),									// 項目一覧
	ID("id"),										// ID要素
	SNIPPET("snippet"),								// 付加情報付け
	TITLE("title"),									// タイトル
	CHANNEL_TITLE("channelTitle"),					// チャンネルタイトル
	THUMBNAILS("thumbnails"),						// サムネイル画像
	DEFAULT("default"),								// 標準
	URL("url"),										// URL
	CONTENT_DETAILS("contentDetails"),				// コンテンツ詳細
	VIDEO_ID("videoId"),							// 動画ID
	DURATION("duration"),							// 動画再生時間
	RELATED_PLAYLISTS("relatedPlaylists"),			// 関連プレイリスト
	ITEM_COUNT("itemCount"),						// 項目数
	STATISTICS("statistics"),						// 統計情報
	VIEW_COUNT("viewCount");						// 再生回数
	
	
	/**
	 * エラー関連の種類。
	 */
	public enum ErrorType {
		/**
		 * Field names of the error object in a failed response.
		 */
		ERROR("error"),								// エラー
		ERRORS("errors"),							// エラー一覧
		REASON("reason");							// 理由
		
		
		private String mProperty;					// プロパティ
		
		
		/**
		 * コンストラクタ
		 */
		private ErrorType(String property) {
			mProperty = property;
		}
		
		
		/**
		 * プロパティ取得<br>
		 * プロパティをラップしているだけ。
		 * @return プロパティ
		 */
		public String get() {
			return mProperty;
		}
	}

	
	/**
	 * 関連プレイリストの種類。
	 */
	public enum RelatedPlaylistsType {
		/**
		 * Passed to the channel lookup to choose which related playlist ID is read. FAVORITES is
		 * the only type.
		 */
		FAVORITES("favorites");						// お気に入り
		
		
		private String mProperty;					// プロパティ		
		
		
		/**
		 * コンストラクタ
		 */
		private RelatedPlaylistsType(String property) {
			mProperty = property;
		}
		
		
		/**
		 * プロパティ取得<br>
		 * プロパティをラップしているだけ。
		 * @return プロパティ
		 */
		public String get() {
			return mProperty;
		}
	}
	
	
	private String mProperty;									// プロパティ
	
	
	/**
	 * コンストラクタ
	 */
	private ResponseProperty(String property) {
		mProperty = property;
	}
	
	
	/**
	 * プロパティ取得<br>
	 * プロパティをラップしているだけ。
	 * @return プロパティ
	 */
	public String get() {
		return mProperty;
	}
}
