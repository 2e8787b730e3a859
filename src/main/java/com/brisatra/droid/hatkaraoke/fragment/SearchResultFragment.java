/*
 * Shows a list of videos found by a keyword search or a category popularity chart, with a footer
 * row that loads the next page. onActivityCreated reads the arguments and reuses a list cached in
 * the application object if there is one. Otherwise it builds one request object and starts the
 * search. When a category count is given, it first fetches server posts and starts the search only
 * after that reply is merged in. VideosRequestListenerEx places any server items ahead of the
 * search results, drops the footer when no further page exists, and caches the list. A tap plays
 * the chosen video, and a long press offers to save it as a favourite.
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

/**
 * 検索結果画面(動画一覧リスト画面)
 */
public class SearchResultFragment extends MyBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    // グローバル定数
    // ----------------------------------------------------------------
    //
    public static final String KEY_SEARCH_TYPE = "KEY_SEARCH_TYPE";
    /**
     * For a CATEGORY search this holds the chart id passed to MostPopularChartVideoRequest.
     */
    public static final String KEY_SEARCH_INFO_ID = "KEY_SEARCH_INFO_ID";
    // 検索種別がキーワード検索時は、検索文字列(String)を指す
    public static final String KEY_SEARCH_INFO_WORD = "KEY_SEARCH_INFO_WORD";
    // カテゴリID(String)を指す
    public static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";
    /**
     * Read as a long; a value above zero makes the fragment fetch server posts before it runs the
     * search.
     */
    public static final String KEY_CATEGORY_COUNT = "KEY_CATEGORY_COUNT";
    public static final String KEY_CATEGORY_NAME = "KEY_CATEGORY_NAME";
    /**
     * Read with a default of 0; 0 picks the keyword cache in the application, and any other value
     * picks the category cache.
     */
    public static final String KEY_SEARCH_RESULT_TYPE = "KEY_SEARCH_RESULT_TYPE";

    /**
     * Set only after a successful search when server items exist; it then holds server items
     * followed by search results.
     */
    private List<VideoItem> listitems;
    /*
    * listitems from server
    * */
    private List<VideoItem> server_listitems = null;

    /**
     * Used when the argument is absent; it matches neither switch case, so no request object is
     * built.
     */
    private static final int SEARCH_TYPE_ERROR = -1;
    public static final int KEYWORD = 0;
    public static final int CATEGORY = 1;


    // ----------------------------------------------------------------


    // フィールド
    // ----------------------------------------------------------------
    //
    private ListView mListView = null; // 検索結果表示用リストビュー
    private VideoListAdapter mListAdapter = null; // 検索結果表示用アダプター
    /**
     * Removed once the active request reports no further page.
     */
    private View mNextRequestView = null; //「次を表示する」表示部
    /**
     * Each call to resuestSearchList replaces this with a new dialog; the request listener or
     * onDetach dismisses it.
     */
    private ProgressDialog mProgressDialog = null; //動画検索中

    private int mSearchType = KEYWORD; // 検索種別
    private String mSearchInfoId = null; // 検索種類別に使用するID
    private String mSearchInfoWord = null; // 標準検索時に使用する検索文字列
    /**
     * Parsed with Long.valueOf for the server call, so it must be numeric whenever the category
     * count is above zero, or a NumberFormatException is thrown.
     */
    private String mCatID = null;
    private long mCatCount = 0;
    private String mCatName = null;

    /**
     * Only one of these two is built per search, chosen by mSearchType; both stay null when a
     * cached list is reused.
     */
    private SearchVideoRequest mSearchVideoRequest = null; // 検索用リクエスト
    private MostPopularChartVideoRequest mPopularVideoRequest = null; //人気ランキング用リクエスト

    /**
     * Also decides which application cache is read and written, and which mode
     * FullScreenPlayFragment is created with.
     */
    private int resulttype = 0; //type of result: keyword request = 0, category request = 1



    // ----------------------------------------------------------------


    // Overridden
    // ----------------------------------------------------------------
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list and the back button are looked up later through the activity, not through this
        // returned view.
        return inflater.inflate(R.layout.fragment_list_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing type falls back to SEARCH_TYPE_ERROR, so neither switch case below runs.
            mSearchType = bundle.getInt(KEY_SEARCH_TYPE, SEARCH_TYPE_ERROR);
            mSearchInfoId = bundle.getString(KEY_SEARCH_INFO_ID);
            mSearchInfoWord = bundle.getString(KEY_SEARCH_INFO_WORD);
            resulttype = bundle.getInt(KEY_SEARCH_RESULT_TYPE);
            mCatCount = bundle.getLong(KEY_CATEGORY_COUNT);
            mCatID = bundle.getString(KEY_CATEGORY_ID);
            mCatName = bundle.getString(KEY_CATEGORY_NAME);
        }

        mListAdapter = new VideoListAdapter(getActivity());
        mListView = (ListView) getActivity().findViewById(R.id.list_detail);

        //「次を表示する」表示部を設置
        mNextRequestView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.list_next_row, null);
        // The footer is added before setAdapter because older ListView versions reject footers
        // added after an adapter is set.
        mListView.addFooterView(mNextRequestView);

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // The list stays hidden until items are set, so an empty list is not shown while loading.
        mListView.setVisibility(View.INVISIBLE);

        List<VideoItem> items;
        if(resulttype == 0)
            items = ((MyApplication)getActivity().getApplication()).getVideoItems();
        else
            items = ((MyApplication)getActivity().getApplication()).getCatvideoItems();
        // A cached list is shown at once and no request is made.
        if ( items != null ) {
            mListAdapter.setVideoItems(items);
            mListAdapter.notifyDataSetChanged();
            mListView.setVisibility(View.VISIBLE);
            // With a cached list no new request is built, so the footer stays only if an earlier
            // keyword request kept by this instance still reports a next page.
            if (mSearchVideoRequest == null || !mSearchVideoRequest.isNextList()) {
                mListView.removeFooterView(mNextRequestView);
            }
        } else {
            // Only the request object is built here; the first fetch starts below.
            switch (mSearchType) {
                case KEYWORD:
                    if (mSearchInfoWord != null) {
                        // リクエスト設定しておく
                        mSearchVideoRequest = new SearchVideoRequest(getActivity(), new VideosRequestListenerEx());
                    } else {
                        // Returning early skips both the fetch and making the back button visible.
                        return;
                    }
                    break;
                case CATEGORY:
                    if (mSearchInfoId != null) {
                        // リクエスト設定しておく
                        mPopularVideoRequest = new MostPopularChartVideoRequest(getActivity(), mSearchInfoId, new VideosRequestListenerEx());
                    } else {
                        return;
                    }
                    break;
            }
            // With a count, the server listener runs resuestSearchList after merging, so server
            // items come first in the list.
            if(mCatCount > 0){
                KaraokeServerManager server = new KaraokeServerManager(getContext());
                // The listener must be set before startGetPost, or the reply would have no
                // receiver.
                server.listener = listener;
                server.startGetPost(mCatCount,0,Long.valueOf(mCatID));
            }else {
                resuestSearchList();
            }
        }
        // バックボタンを表示する
        Button backButton = (Button) getActivity().findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the server posts reply. It appends the items to the adapter, keeps them for the
     * search listener, and then starts the search.
     */
    private KaraokeServerManager.ServerRequestListener listener = new KaraokeServerManager.ServerRequestListener(){

        @Override
        public void onFinish(String action, String result){
            // A detached fragment has no activity, so the reply is dropped.
            if(getActivity() == null)
                return;
            if(result != "ERROR"){
                String output = null;
                try {
                    // This re-reads the text's ISO-8859-1 bytes as UTF-8, which repairs UTF-8 that
                    // was decoded one byte per character: "Ã©" becomes the bytes C3 A9, which
                    // decode to "é".
                    output = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    Gson gson = new Gson();

                    JsonReader reader = new JsonReader( new StringReader(output));
                    // Lenient mode lets Gson accept JSON that is slightly malformed.
                    reader.setLenient(true);
                    // The TypeToken subclass keeps the List<VideoItem> element type that erasure
                    // would otherwise lose.
                    Type collectionType = new TypeToken<List<VideoItem>>() {}.getType();
                    List<VideoItem> items = gson.fromJson(reader, collectionType);
                    // An empty body parses to null: no server items.
                    if(items == null)
                        items = new ArrayList<VideoItem>();
                    List<VideoItem> olditems = mListAdapter.getVideoItems();
                    if(olditems == null)
                        olditems = new ArrayList<VideoItem>();
                    olditems.addAll(items);
                    // Only this reply is kept, so each later search result is placed after these
                    // same server items.
                    server_listitems = items;
                    mListAdapter.setVideoItems(olditems);
                    mListAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);

                    ((MyApplication) getActivity().getApplication()).setPlVideoItems(olditems);
                    // The search starts after the merge; this is the only success path of this
                    // listener that starts it.
                    resuestSearchList();
                } catch (UnsupportedEncodingException e) {
                    // Encoding and I/O failures are only logged; no search starts and the list
                    // stays hidden.
                    e.printStackTrace();
                } catch (JsonIOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e){
                    e.printStackTrace();
                    // A reply that is not a video list adds no server items; the search still runs.
                    resuestSearchList();
                }
            }
        }
    };

    /**
     * Starts the request for the current search type and shows a spinner. VideosRequestListenerEx
     * gets the result and dismisses it. It is called on first load, after the server reply, and
     * from the footer row.
     */
    private void resuestSearchList() {
        // 検索リクエスト実行
        switch (mSearchType) {
            case KEYWORD:
                // mSearchVideoRequest must already exist; it is built in onActivityCreated only
                // when no cached list was found.
                mSearchVideoRequest.listKeyword(mSearchInfoWord);
                break;
            case CATEGORY:
                mPopularVideoRequest.list();
                break;
        }
        // プログレスダイアログの設定
        mProgressDialog = new ProgressDialog(getActivity());
        // A cancel only closes the spinner; nothing here stops the request, and its result is
        // still applied.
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
        // The spinner is dismissed here so it does not outlive the activity window it was shown
        // in.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetach();
    }

    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        // mSearchInfoWord must be non-null. The first exact, case-sensitive "karaoke" is removed:
        // "hello karaoke" becomes "hello ".
        frameDecoration.setTitleString(mSearchInfoWord.replaceFirst("karaoke",""));
        frameDecoration.setBackLabelStringResId(R.string.back);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }
    // ----------------------------------------------------------------


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // フッターがついているかチェック
        int footerCount = mListView.getFooterViewsCount();
        // 最後の項目が「次を表示」ボタン
        if (position == mListAdapter.getVideoItemCount() && footerCount > 0) {
            // 再検索を押下された場合
            resuestSearchList();
        } else {
            // 動画再生画面へ遷移
            // フルスクリーン画面へ遷移
            Bundle bundle = new Bundle();
            // Rows reach this point unless they are the footer. The footer sits at the position
            // equal to the item count (20 items put it at 20), and tapping it runs the search
            // again.
            FullScreenPlayFragment fullScreenPlayFragment;
            // Result type 0 gives mode 0; any other value gives mode 1.
            if (resulttype == 0) {
                fullScreenPlayFragment = new FullScreenPlayFragment(0);
            } else {
                fullScreenPlayFragment = new FullScreenPlayFragment(1);
            }
            bundle.putString(FullScreenPlayFragment.KEY_TITLE_NAME, mSearchInfoWord);
            // The playback item is built from the adapter's ids for the tapped position.
            bundle.putSerializable(FullScreenPlayFragment.KEY_PLAYBACK_ITEM, new PlaybackItem(PlaybackItem.Type.VIDEOS, mListAdapter.getVideoIds(position)));
            fullScreenPlayFragment.setArguments(bundle);
            replacePrimaryFragment(fullScreenPlayFragment, true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final int itemPosition = position;
        // A long press on the footer returns false, so the press is not consumed.
        if (itemPosition >= mListAdapter.getVideoItemCount()) {
            return false;
        }
        final String song = mListAdapter.getVideoItem(itemPosition).getTitle();
        new AlertDialog.Builder(getActivity())
                .setTitle("Thêm video yêu thích")
                .setMessage("Thêm video: "+ song+" vào danh mục yêu thích")
                .setPositiveButton("Yêu thích", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is read again when the button is pressed, so the item now at
                        // that position is the one saved.
                        VideoItemRecord videoColection = new VideoItemRecord(mListAdapter.getVideoItem(itemPosition));
                        videoColection.save();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    // リスナクラス
    private class VideosRequestListenerEx implements VideosRequestListener {
        /**
         * Handles search results: it closes the spinner, shows a failure message or the list,
         * removes the footer when no next page exists, and caches the list.
         */
        @Override
        public void onFinish(HttpRequest.ResultCode resultCode, List<VideoItem> videoItems) {
            if (getActivity() == null)
                return;
            // プログレスダイアログを閉じる
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // FAILURE shows the message at once. Other non-success codes show it only after the
            // user presses the network error dialog's button.
            if (resultCode != HttpRequest.ResultCode.SUCCESS) {
                if (resultCode == HttpRequest.ResultCode.FAILURE) {
                    mListView.setVisibility(View.INVISIBLE);
                    TextView tx = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
                    if (tx != null) {
                        tx.setText(R.string.fail_video);
                        tx.setVisibility(View.VISIBLE);
                    }
                } else {
                    getParentActivity().showNetworkErrorDialog(resultCode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListView.setVisibility(View.INVISIBLE);
                            TextView tx = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
                            if (tx != null) {
                                tx.setText(R.string.fail_video);
                                tx.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else {

                // Server items go first: 3 server items and 20 results give 23 rows. The merged
                // list is rebuilt from the stored server items each time.
                if (server_listitems != null){
                    List<VideoItem> olditems = new ArrayList<VideoItem>();
                    olditems.addAll(server_listitems);
                    olditems.addAll(videoItems);
                    mListAdapter.setVideoItems(olditems);
                    listitems = olditems;
                }else {
                    // アダプタに設定
                    mListAdapter.setVideoItems(videoItems);
                }
                // removeFooterView is harmless when the footer is already gone, so repeated
                // results do not need a check.
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
                // 「次の動画を表示」ボタンを表示させるかどうかの判定（次のリクエスト分がなければ削除）
                if (((mSearchVideoRequest != null)  && !(mSearchVideoRequest.isNextList()) ) ||
                        ((mPopularVideoRequest != null) && !(mPopularVideoRequest.isNextList())) ) {
                    // フッターを削除
                    mListView.removeFooterView(mNextRequestView);
                }
                //cache list video
                if(resulttype == 0)
                    ((MyApplication)getActivity().getApplication()).setVideoItems(mListAdapter.getmItems());
                else
                    ((MyApplication)getActivity().getApplication()).setCatvideoItems(mListAdapter.getmItems());
            }
        }
    }

}
