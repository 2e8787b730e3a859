/*
 * Shows a search screen with a keyword box, a voice search button and a list of categories, and
 * hands each search to a result fragment. onActivityCreated looks up the views on the activity and
 * then calls createList. createList fills the list from category JSON cached in MyPreferences.
 * When the cache holds "ERROR" or an update flag is set, it asks KaraokeServerManager instead, and
 * that request's listener parses the reply, caches it and shows the list. The search button, the
 * keyboard action and category taps all go through replaceToNextFragment, which builds a Bundle
 * and replaces the primary fragment. The list stays invisible until a parse succeeds.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.CategoryItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.brisatra.droid.hatkaraoke.view.CategoryListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.VideoCategoriesRequest;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class SearchFragment extends MyBaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Constants
     */
    private static final int POPULAR = 0;
    /**
     * These select the branch in replaceToNextFragment. The handlers in this class pass only
     * KEYWORD_SEARCH (button and keyboard) and CATEGORY_SEARCH (list tap).
     */
    private static final int KEYWORD_SEARCH = 1;
    private static final int CATEGORY_SEARCH = 2;

    /**
     * UI
     */
    private ListView mListView = null;
    /**
     * Positions passed to getCategoryItem must be adapter indexes, with list header rows already
     * subtracted, as onItemClick does.
     */
    private CategoryListAdapter mListAdapter = null;
    private RelativeLayout mSearchKeyword = null;
    private EditText mSearchText = null;
    private ImageButton mSearchButton = null;
	private ImageButton mVoiceSearchBtn = null;
    /**
     * Data
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Holds the raw category JSON (setArtist/getArtist) and the update flag. It is created in
     * onActivityCreated, so createList and the server listener depend on that having run first.
     */
    private MyPreferences mPref = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // createList at the end of this method reads the cached JSON from here, so this must come
        // before it.
        mPref = new MyPreferences(getContext()); 

        // Views are looked up on the activity rather than on the view inflated in onCreateView, so
        // these ids must exist in the activity's hierarchy by the time the activity is created.
        mSearchKeyword = (RelativeLayout) getActivity().findViewById(R.id.search_keyword);
        mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);
        // Starts disabled because the box starts empty. The TextWatcher below turns it on and off.
        mSearchButton.setEnabled(false);
        mSearchButton.setOnClickListener(this);
		mVoiceSearchBtn = (ImageButton) getActivity().findViewById(R.id.voice_search_button);
		mVoiceSearchBtn.setOnClickListener(this);

        mSearchText = (EditText) getActivity().findViewById(R.id.search_keyword_textbox);
        mSearchText.setOnEditorActionListener(this);
        // Puts a search action on the soft keyboard, which onEditorAction handles.
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the box loses focus, for example when the list is tapped, the soft keyboard
                // is hidden.
                if (hasFocus == false) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled exactly while the box holds at least one character.
                // Deleting back to empty disables it again.
                if (s.length() > 0) {
                    mSearchButton.setEnabled(true);
                }
                else {
                    mSearchButton.setEnabled(false);
                }
            }
        });

        mListAdapter = new CategoryListAdapter(getActivity());
        mListAdapter.idIcon = "23";
        mListView = (ListView) getActivity().findViewById(R.id.search_category_list);

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        // Stays hidden until category JSON parses in createList or the server listener. If every
        // fetch or parse fails, it is never shown.
        mListView.setVisibility(View.INVISIBLE);

        switchKeywordVisible(getResources().getConfiguration());
        // Runs last because it needs the adapter, the list view and the preferences set up above.
        createList();
    }

    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        frameDecoration.setTitleStringResId(R.string.vietkaraoke);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }

    /**
     * The id argument is not read here. word becomes the query with " karaoke" appended, and a pos
     * of 0 or more adds that category's count, id and title. Example: word "abc", pos -1 gives
     * KEY_SEARCH_INFO_WORD "abc karaoke" and no category keys.
     */
    private void replaceToNextFragment(int which, String id, String word, int pos) {
        MyBaseFragment nextFragment = null;
        Bundle bundle = new Bundle();

        ((MyApplication) (getActivity().getApplication())).setVideoItems(null);

        switch (which) {
            case POPULAR:
                ((MyApplication) (getActivity().getApplication())).setPlVideoItems(null);
                nextFragment = new PlaylistContentsListFragment();
                // POPULAR opens a fixed playlist whose id and display name are hard-coded. It also
                // resets the shared playlist items.
                bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_ID, "PLbVbgXV_C0UO5_MZV3i5OZJtPV7XxUjl3");
                bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_NAME, "Tuyển chọn hot");
                nextFragment.setArguments(bundle);
                break;
            case KEYWORD_SEARCH:
                nextFragment = new SearchResultFragment();
                String karaokesearch = word + " karaoke";

                bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE, SearchResultFragment.KEYWORD);
                bundle.putString(SearchResultFragment.KEY_SEARCH_INFO_WORD, karaokesearch);
                bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE, 0);
                // onClick and onEditorAction pass -1, so keyword searches carry no category keys.
                if (pos >= 0) {
                    bundle.putLong(SearchResultFragment.KEY_CATEGORY_COUNT, mListAdapter.getCategoryItem(pos).getCount());
                    bundle.putString(SearchResultFragment.KEY_CATEGORY_ID, mListAdapter.getCategoryItem(pos).getId());
                    bundle.putString(SearchResultFragment.KEY_CATEGORY_NAME, mListAdapter.getCategoryItem(pos).getTitle());
                }
                break;
            case CATEGORY_SEARCH:
                nextFragment = new SearchResultFragment();
                // CATEGORY_SEARCH also sends SearchResultFragment.KEYWORD as the type, so a
                // category tap runs a keyword search on the category title plus " karaoke". The
                // category's count, id and name are added because onItemClick passes a position of
                // 0 or more.
                bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE, SearchResultFragment.KEYWORD);
                bundle.putString(SearchResultFragment.KEY_SEARCH_INFO_WORD, word + " karaoke");
                bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE, 0);
                if (pos >= 0) {
                    bundle.putLong(SearchResultFragment.KEY_CATEGORY_COUNT, mListAdapter.getCategoryItem(pos).getCount());
                    bundle.putString(SearchResultFragment.KEY_CATEGORY_ID, mListAdapter.getCategoryItem(pos).getId());
                    bundle.putString(SearchResultFragment.KEY_CATEGORY_NAME, mListAdapter.getCategoryItem(pos).getTitle());
                }
                break;
        }

        nextFragment.setArguments(bundle);
        replacePrimaryFragment(nextFragment, true); 


        // Once the new fragment is placed, the activity's back button is hidden.
        final Button buttonBack = (Button) getActivity().findViewById(R.id.backButton);
        buttonBack.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button: {
                String searchWordStr = mSearchText.getText().toString();
                // toString on the editor text yields a string, so the length check is what blocks
                // empty searches. It matches the button's disabled state.
                if (searchWordStr != null && searchWordStr.length() > 0) {
                    replaceToNextFragment(KEYWORD_SEARCH, null, searchWordStr, -1);
                }
                break;
            }
            case R.id.voice_search_button: {
				// Voice input is handled entirely by the parent activity.
				Log.d("bdc","Start voice search");
                startVoiceSearch();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs for any action id, not only the search action. It returns true even when the box is
        // empty, so the event counts as handled either way.
        String searchWordStr = mSearchText.getText().toString();
        if (searchWordStr != null && searchWordStr.length() > 0) {
            replaceToNextFragment(KEYWORD_SEARCH, null, searchWordStr, -1);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerCount = mListView.getHeaderViewsCount();
        // Converts the ListView position to an adapter index. Example: with one header view,
        // tapping row 3 gives index 2.
        position -= headerCount;
        String catId = mListAdapter.getCategoryId(position);
        // The category title, not its id, becomes the search word. catId is passed along, but
        // replaceToNextFragment does not read it.
        String catName = mListAdapter.getCategoryItem(position).getTitle();
        replaceToNextFragment(CATEGORY_SEARCH, catId, catName, position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switchKeywordVisible(newConfig);
    }

    private void switchKeywordVisible(Configuration config) {
        
    }


    @Override
    public void onDetach() {
        // Dismisses any progress dialog still showing before the fragment leaves its activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetach();
    }

    /**
     * Receives the category reply from KaraokeServerManager. A result equal to "ERROR", ignoring
     * case, is dropped, and so is any reply arriving while the fragment has no activity. In both
     * cases nothing is cached and the list keeps its previous state.
     */
    private KaraokeServerManager.ServerRequestListener listener = new KaraokeServerManager.ServerRequestListener() {
        @Override
        public void onFinish(String action, String result) {
            if ((getActivity() != null) && !result.equalsIgnoreCase("ERROR")) {
                try {
                    // Reinterpret the response bytes as UTF-8
                    final String resultString = new String(result.getBytes("ISO-8859-1"), "UTF-8");
                    Log.d("bdc",resultString);
                    // The raw text is cached before it is parsed, so a reply that fails to parse
                    // is still stored. The next createList then fails on it and sets the update
                    // flag, forcing a refetch.
                    mPref.edit();
                    mPref.setArtist(resultString);
                    mPref.commit();
                    Gson objectGson = new Gson();

                    JsonReader reader = new JsonReader(new StringReader(resultString));
                    // Lenient mode tolerates loosely formed JSON. Text that still cannot be read
                    // raises JsonSyntaxException, which is logged, and the adapter is left
                    // unchanged.
                    reader.setLenient(true);
                    // The TypeToken keeps the generic element type, so Gson builds CategoryItem
                    // objects rather than generic maps.
                    Type listType = new TypeToken<List<CategoryItem>>() {}.getType();
                    List<CategoryItem> items = objectGson.fromJson(reader, listType);
                    mListAdapter.setCategoryItems(items);
                    mListAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                catch (JsonIOException e) {
                    e.printStackTrace();
                }
                catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Chooses between three paths. If the cache is "ERROR", it fetches. If the update flag is set,
     * it fetches and clears the flag. Otherwise it parses the cached JSON. A fetch fills the list
     * later through listener; the local parse fills it at once.
     */
    private void createList() {
        final String catObject = mPref.getArtist();
        // A cached value equal to "ERROR", ignoring case, means there is no usable data, so the
        // categories are requested from the server.
        if (catObject.equalsIgnoreCase("ERROR")) {
            final KaraokeServerManager kserver = new KaraokeServerManager(getContext());
            kserver.listener = listener;
            kserver.startGetCategory(2L);
        }
        else if (mPref.getUpdateArtist()) {
            final KaraokeServerManager kserver = new KaraokeServerManager(getContext());
            kserver.listener = listener;
            kserver.startGetCategory(2L);

            mPref.edit();
            mPref.setUpdateArtist(false);
            mPref.commit();
        }
        else {
            try {
                Gson objectGson = new Gson();

                JsonReader reader = new JsonReader(new StringReader(catObject));
                reader.setLenient(true);
                Type listType = new TypeToken<List<CategoryItem>>() {}.getType();
                List<CategoryItem> items = objectGson.fromJson(reader, listType);
                mListAdapter.setCategoryItems(items);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            }
            catch (JsonIOException e) {
                // A parse failure sets the update flag so the next createList refetches instead of
                // parsing the same bad text again.
                mPref.edit();
                mPref.setUpdateArtist(true);
                mPref.commit();
                e.printStackTrace();
            }
            catch (JsonSyntaxException e) {
                mPref.edit();
                mPref.setUpdateArtist(true);
                mPref.commit();
                e.printStackTrace();
            }
        }
    }

    private void startVoiceSearch() {
        getParentActivity().startVoiceSearch();
    }

    /**
     * Another completion handler for category requests. It dismisses any progress dialog, then
     * shows the items on SUCCESS. For the three network result codes it asks the parent activity
     * for an error dialog. Any other result code leaves the list unchanged.
     */
    private class VideoCategoriesRequestListenerEx implements VideoCategoriesRequest.VideoCategoriesRequestListener {
        @Override
        public void onFinish(HttpRequest.ResultCode result, List<CategoryItem> items) {

            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (result == HttpRequest.ResultCode.SUCCESS) { 
                mListAdapter.setCategoryItems(items);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            } 
            else if ((result == HttpRequest.ResultCode.NETWORK_STATUS_ERROR) ||
                    (result == HttpRequest.ResultCode.NETWORK_TIME_OUT) ||
                    (result == HttpRequest.ResultCode.NETWORK_HTTP_ERROR)) {

                // The empty click handler means the dialog just closes, with no retry.
                getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
    }
}
