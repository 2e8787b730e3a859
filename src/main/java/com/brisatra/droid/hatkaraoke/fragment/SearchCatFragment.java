/*
 * Builds the search screen: a keyword box with text and voice search, a list of categories, and
 * startup dialogs driven by a stored update-info record. onActivityCreated wires the views, parses
 * that record into updateItem, may show a version popup and an info popup, then calls createList.
 * createList either parses the cached category JSON or asks the karaoke server, whose reply
 * reaches listener and is cached back. Keyword searches and category taps replace this fragment
 * with a result or playlist fragment, after clearing the matching video list held by the
 * application object.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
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

public class SearchCatFragment extends MyBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Type codes for replaceToNextFragment, choosing between a fixed playlist and a keyword
     * search.
     */
    private static final int POPULAR = 0;
    private static final int KEYWORD_SEARCH = 1;
    private static final int CATEGORY_SEARCH = 2;
    /** List of categories */
    private ListView                    mListView           = null;
    /** Adapter for list of category */
    private CategoryListAdapter         mListAdapter        = null;
    /** Dialog while searching for categories */
    private ProgressDialog              mProgressDialog     = null;
    /** Search keyword view */
    private RelativeLayout              mSearchKeyword      = null;
    /** Edit text to type keyword */
    private EditText                    mSearchText         = null;
    /** Search button */
    private ImageButton                 mSearchButton       = null;
    /** Voice Search button*/
    private ImageButton 				mVoiceSearchBtn		= null;
	
    private MyPreferences mPref = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPref = new MyPreferences(getContext());
        
        mSearchKeyword = (RelativeLayout)getActivity().findViewById(R.id.search_keyword);
        mSearchButton = (ImageButton) getActivity().findViewById(R.id.search_button);
        // Starts disabled; the text watcher below enables it only while the box holds at least one
        // character.
        mSearchButton.setEnabled(false);
        mSearchButton.setOnClickListener(this);
        
        
        mVoiceSearchBtn = (ImageButton) getActivity().findViewById(R.id.voice_search_button);
        mVoiceSearchBtn.setOnClickListener(this);
        
        mSearchText = (EditText)getActivity().findViewById(R.id.search_keyword_textbox);
        mSearchText.setOnEditorActionListener(this);
        mSearchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Losing focus hides the soft keyboard for this box.
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				}
			}
		});
        mSearchText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
            	if(s.length()>0){
            		mSearchButton.setEnabled(true);
            	}else{
            		mSearchButton.setEnabled(false);
            	}
            }
        });
        
        mListAdapter = new CategoryListAdapter(getActivity());
        mListAdapter.idIcon = "10";
        mListView = (ListView)getActivity().findViewById(R.id.search_category_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setVisibility(View.INVISIBLE);

        switchKeywordVisible(getResources().getConfiguration());
        
        // Must run before the dialogs and createList, which all read updateItem; parsing it also
        // stores server_load, which onItemClick later reads.
        updateItem = getUpdateInfo();
        
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(
					getContext().getPackageName(), 0);
			// The update dialog appears only when the stored version_code is greater than the
			// installed versionCode, for example 12 against 11; its positive button stores that
			// version code and opens update_link.
			if (updateItem != null && updateItem.version_code > packageInfo.versionCode) {
				new AlertDialog.Builder(getContext())
						.setTitle("Phiên bản cũ")
						.setMessage("Bạn đang dùng phiên bản cũ, vui lòng cập nhật ứng dụng để sử dụng chức năng mới nhất")
						.setPositiveButton("Cập nhật",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										mPref.edit();
										mPref.setVersionCode(updateItem.version_code);
										mPref.commit();
										Intent homeIntent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(updateItem.update_link));
										startActivity(homeIntent);
									}
								})
						.setNegativeButton("Để sau", null).show();
			}

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, only the update dialog is skipped; the info popup below
			// is still checked.
			e.printStackTrace();
		}
		
		// The stored info version is raised only from the positive button, so a user who picks the
		// negative button sees the same popup again next time; both dialogs can appear at once.
		if (updateItem != null && updateItem.info_ver > mPref.getUpdateInfoVer())
		{
			new AlertDialog.Builder(getContext())
			.setTitle(updateItem.infoTitle)
			.setMessage(updateItem.infoPopupMess)
			.setPositiveButton("Xem", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPref.edit();
					mPref.setUpdateInfoVer(updateItem.info_ver);
					mPref.commit();
					Intent homeIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(updateItem.infoPopupLink));
					startActivity(homeIntent);
					
				}
			})
			.setNegativeButton("Hủy", null).show();
		}
        
        // Runs last so that createList sees the updateItem parsed above.
        createList();
    }
    
    @Override
    public FrameDecoration getFrameDecoration() {
        FrameDecoration frameDecoration = new FrameDecoration();
        frameDecoration.setTitleStringResId(R.string.category);
        frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
        return frameDecoration;
    }
    
    private void replaceToNextFragment(int type, String id, String word) {
        Bundle bundle = new Bundle();
        MyBaseFragment nextFragment = null;
        
        ((MyApplication) getActivity().getApplication()).setCatvideoItems(null);
        
        // The category video list on the application object has just been cleared; each search
        // word then gets " karaoke" appended, so "abc" becomes "abc karaoke", while the popular
        // case opens a fixed playlist instead.
        switch (type) {
            case POPULAR:
                nextFragment = new PlaylistContentsListFragment();
                bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_ID, "PLbVbgXV_C0UO5_MZV3i5OZJtPV7XxUjl3");
                bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_NAME, "Tuyển chọn hot");
                nextFragment.setArguments(bundle);
                break;
            case CATEGORY_SEARCH:
                nextFragment = new SearchResultFragment();
                word += " karaoke";
                bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE, SearchResultFragment.KEYWORD);
                bundle.putString(SearchResultFragment.KEY_SEARCH_INFO_WORD, word);
                bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE, 1);
                break;
            case KEYWORD_SEARCH:
                nextFragment = new SearchResultFragment();
                bundle.putInt(SearchResultFragment.KEY_SEARCH_TYPE, SearchResultFragment.KEYWORD);
                word += " karaoke";
                bundle.putString(SearchResultFragment.KEY_SEARCH_INFO_WORD, word);
                bundle.putInt(SearchResultFragment.KEY_SEARCH_RESULT_TYPE, 1);
                break;
        }
        nextFragment.setArguments(bundle);

        // After the replacement the back button is set to GONE.
        replacePrimaryFragment(nextFragment, true);
        
        ((Button)getActivity().findViewById(R.id.backButton)).setVisibility(View.GONE);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_button:
			String searchWord = mSearchText.getText().toString();
            // The button click and the keyboard action share this non-empty check, so an empty box
            // never starts a search.
            if (searchWord != null && searchWord.length() > 0) {
                replaceToNextFragment(KEYWORD_SEARCH, null, mSearchText.getText().toString());
            }
			break;
		case R.id.voice_search_button:
			Log.d("bdc","Start voice search");
			startVoiceSearch();
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String searchWord = mSearchText.getText().toString();
        if (searchWord != null && searchWord.length() > 0) {
        	replaceToNextFragment(KEYWORD_SEARCH, null, mSearchText.getText().toString());
        }
		// Returns true for every editor action, so the action is consumed even when the box is
		// empty and nothing happens.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		((MyApplication) getActivity().getApplication()).setPlVideoItems(null);
		
		getActivity().getResources().getStringArray(R.array.playlistid);
        // Before this, the playlist video list held by the application object is cleared.
        Bundle bundle = new Bundle();
        MyBaseFragment nextFragment = new PlaylistContentsListFragment();
        // server_load, saved by getUpdateInfo, picks the playlist key: 1 passes the category's id,
        // any other value its playlist field; the title is passed either way.
        if(mPref.getServerLoad()==1)
        	bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_ID, mListAdapter.getCategoryItem(position).getId());
        else
        	bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_ID, mListAdapter.getCategoryItem(position).getPlaylist());
        bundle.putString(PlaylistContentsListFragment.KEY_PLAYLIST_NAME, mListAdapter.getCategoryItem(position).getTitle());
        nextFragment.setArguments(bundle);
        replacePrimaryFragment(nextFragment, true);
        ((Button)getActivity().findViewById(R.id.backButton)).setVisibility(View.GONE);
	}
	
	@Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switchKeywordVisible(newConfig);
    }
	
	private void switchKeywordVisible(Configuration config) {
		
    }
	
	 @Override
    public void onDetach() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDetach();
    }
    
    private class VideoCategoriesRequestListenerEx implements VideoCategoriesRequest.VideoCategoriesRequestListener {
        @Override
        public void onFinish(HttpRequest.ResultCode result, List<CategoryItem> items) {

            if(mProgressDialog != null){
                mProgressDialog.dismiss();
            }
            
            if (result != HttpRequest.ResultCode.SUCCESS) {
                // Only the three network codes show the error dialog, whose button does nothing
                // more; any other failure code is ignored and the list stays as it was.
                if(result == HttpRequest.ResultCode.NETWORK_STATUS_ERROR || result == HttpRequest.ResultCode.NETWORK_TIME_OUT || result == HttpRequest.ResultCode.NETWORK_HTTP_ERROR){
                    getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            } else {
                mListAdapter.setCategoryItems(items);
                mListAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void startVoiceSearch() {
        getParentActivity().startVoiceSearch();
    }
    
    /**
     * Receives the category reply for both server fetches started in createList, then fills the
     * list and caches the reply.
     */
    private KaraokeServerManager.ServerRequestListener listener  = new KaraokeServerManager.ServerRequestListener() {
    	
    	@Override
    	public void onFinish(String action, String result) {
    		
    		// Replies can arrive after the fragment has detached; returning when there is no
    		// activity keeps the code away from its views.
    		if(getActivity() == null) return;
    		
            // "ERROR" signals a failed request and leaves both the list and the cache untouched,
            // so the next createList call tries again.
            if( result.equalsIgnoreCase("ERROR")) return;
            
            String jsonString;
			try {
				// Re-decode the server response as UTF-8
				jsonString = new String(result.getBytes("ISO-8859-1"), "UTF-8");
				Log.d("bdc",jsonString);
	            
	            Gson objectGson = new Gson();
	            
	            JsonReader jsonReader = new JsonReader(new StringReader(jsonString));
	            // Lenient parsing accepts loosely formed JSON from the server.
	            jsonReader.setLenient(true);
	            
	            
	            Type listType = new TypeToken<List<CategoryItem>>(){}.getType();
	            
	            List<CategoryItem> items = objectGson.fromJson(jsonReader, listType);
	            
	            
	            mListAdapter.setCategoryItems(items);
	            mListAdapter.notifyDataSetChanged();
	            mListView.setVisibility(View.VISIBLE);
	            
	            mPref.edit();
	            // The re-decoded string is cached, so createList parses it directly with no second
	            // re-decode.
	            mPref.setCategory(jsonString);
	            // The announced category version counts as fetched only once its list is stored.
	            if (updateItem != null) {
	            	mPref.setUpdateCat(updateItem.catetogry_version);
	            }
	            mPref.commit();
			} catch (UnsupportedEncodingException e) {
				// On any of these exceptions nothing is shown or cached, since all writes come
				// after the parse.
				e.printStackTrace();
			} catch (JsonIOException e) {
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
            
    	}
    };
    
    
    
    /**
     * An "ERROR" cache triggers a server fetch. Otherwise, the cache is parsed when there is no
     * update info or when the stored category version is at least catetogry_version. Any other
     * case refetches, and the listener records the new version with the list; for example, stored
     * 3 against 4 refetches and stores 4.
     */
    private void createList () {
		
    	String catObject = mPref.getCategory();
    	// "ERROR" marks the cache as unusable. The parse failures below write it and call again,
    	// so the list is fetched from the server at once.
    	if(catObject.equalsIgnoreCase("ERROR"))
        {
        	KaraokeServerManager kserver = new KaraokeServerManager(getContext());
    		kserver.listener = listener;
    		// The reply arrives later through listener, which fills the list and writes the cache.
    		kserver.startGetCategory(1);
        }else{
        	if(updateItem == null || (updateItem != null && mPref.getUpdateCat()>=updateItem.catetogry_version))
			{
        		try {
		            
		            Gson objectGson = new Gson();
		            
		            // Parses the cached text as lenient JSON into a list of CategoryItem, the same
		            // way listener does.
		            JsonReader jsonReader = new JsonReader(new StringReader(catObject));
		            jsonReader.setLenient(true);
		            
		            
		            Type listType = new TypeToken<List<CategoryItem>>(){}.getType();
		            
		            List<CategoryItem> items = objectGson.fromJson(jsonReader, listType);
		            
		            mListAdapter.setCategoryItems(items);
		            mListAdapter.notifyDataSetChanged();
		            mListView.setVisibility(View.VISIBLE);
				} catch (JsonIOException e) {
					e.printStackTrace();
					mPref.edit();
		            mPref.setCategory("ERROR");
		            mPref.commit();
		            // Calling again after marking the cache "ERROR" takes the server branch, so
		            // the recursion stops after one level.
		            createList();
				} catch (JsonSyntaxException e) {
					mPref.edit();
		            mPref.setCategory("ERROR");
		            mPref.commit();
					e.printStackTrace();
		            createList();
				}
			}else{	
				// The artist flag is stored as soon as the request starts, before any reply. The new
				// category version is stored with the fetched list, so a failed fetch is retried on
				// the next call.
				KaraokeServerManager kserver = new KaraokeServerManager(getContext());
	    		kserver.listener = listener;
	    		kserver.startGetCategory(1);
	            
	            // Like every preference write in this class, the set call is wrapped in edit() and
	            // commit().
	            mPref.edit();
				mPref.setUpdateArtist(true);
	            mPref.commit();
			}
        }
	}
    
    /**
     * Parsed update-info record, set once in onActivityCreated; when it is null, the dialogs are
     * skipped and any cached category list is used as is.
     */
    private InfoUpdateItem updateItem;
    
    /**
     * Reads the stored update-info string and parses it with Gson into InfoUpdateItem; returns
     * null when parsing throws or Gson yields no object, and only a non-null result stores
     * server_load.
     */
    private InfoUpdateItem getUpdateInfo () {
		
    	String updateInfo = mPref.getUpdateInfo();
            
        try {
        	// Each char of the stored string is turned back into one ISO-8859-1 byte and those
        	// bytes are decoded as UTF-8, recovering text that had been read as Latin-1.
        	String jsonString = new String(updateInfo.getBytes("ISO-8859-1"), "UTF-8");
        	Log.d("bdc",jsonString);
            
            Gson objectGson = new Gson();
            
            InfoUpdateItem info = objectGson.fromJson(jsonString, InfoUpdateItem.class);
            if(info != null){
    			mPref.edit();
    			mPref.setServerLoad(info.server_load);
    			mPref.commit();
            }
            return info;
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * Gson fills these fields by matching JSON keys to field names; a missing key leaves an int at
     * 0 and a String at null.
     */
    class InfoUpdateItem {
    	public int version_code;
    	public String update_link;
    	public String infoPopupMess;
    	public int info_ver;
    	public String infoTitle;
    	public String infoPopupLink;
    	public String infoImg;
    	public int server_load;
    	public int catetogry_version;
    }
}
