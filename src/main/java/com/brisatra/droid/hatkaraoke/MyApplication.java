/*
 * Holds state shared across the app. At startup it creates the single YouTubeAccount and
 * DppClientFunctionWrapper that the screens fetch through getters. It also keeps a video output
 * flag and several cached playlist and video lists.
 */
package com.brisatra.droid.hatkaraoke;

import com.brisatra.droid.hatkaraoke.data.PlaylistItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.dpp.DppClientFunctionWrapper;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeAccount;
import com.orm.SugarApp;

import java.util.List;

public class MyApplication extends SugarApp {

    private DppClientFunctionWrapper mDppClientFunctionWrapper; 
    /**
     * Package-private flag read by isVideoOutput; it stays false until setVideoOutputState changes
     * it.
     */
    boolean mIsVideoOutput = false;
	/**
	 * The cached lists start null and stay null until their setter runs; setters keep the caller's
	 * list reference, so later changes to that list are seen by every reader.
	 */
	private List<PlaylistItem> items =null;
	private YouTubeAccount mYouTubeAccount = null;
	private List<VideoItem>videoItems =null;
	private List<VideoItem>catvideoItems =null;
	private List<VideoItem>plVideoItems =null;
	private List<VideoItem>watchlaterItems =null;
    
    public List<VideoItem> getVideoItems() {
		return videoItems;
	}


	public void setVideoItems(List<VideoItem> videoItems) {
		this.videoItems = videoItems;
	}


	public List<PlaylistItem> getItems() {
		return items;
	}


	public void setItems(List<PlaylistItem> items) {
		this.items = items;
	}


	/**
	 * The application's onCreate runs before any activity's, so MainActivity.onCreate finds the
	 * account already created here.
	 */
	@Override
    public void onCreate() {
        super.onCreate();

         mDppClientFunctionWrapper = new DppClientFunctionWrapper(this);
         
         mYouTubeAccount = new  YouTubeAccount(this);

    }

    public boolean isVideoOutput(){
    	return mIsVideoOutput ;
    }
    
	public void setVideoOutputState(final boolean state) {
		
		mIsVideoOutput = state;
	}
	
	public YouTubeAccount getYouTubeAccount(){
		return mYouTubeAccount;
	}

	public DppClientFunctionWrapper getDppClientFunctionWrapper() {
		return mDppClientFunctionWrapper;
	}

	public List<VideoItem> getPlVideoItems() {
		return plVideoItems;
	}


	public void setPlVideoItems(List<VideoItem> plVideoItems) {
		this.plVideoItems = plVideoItems;
	}


	public List<VideoItem> getWatchlaterItems() {
		return watchlaterItems;
	}


	public void setWatchlaterItems(List<VideoItem> watchlaterItems) {
		this.watchlaterItems = watchlaterItems;
	}


	public List<VideoItem> getCatvideoItems() {
		return catvideoItems;
	}


	public void setCatvideoItems(List<VideoItem> catvideoItems) {
		this.catvideoItems = catvideoItems;
	}
   
}
