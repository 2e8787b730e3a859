/*
 * Shows the stored watch-later video records as a list and lets the user play or delete them. On
 * activity creation a background task loads every VideoItemRecord, reverses the list, keeps it in
 * recordList and hands the converted VideoItems to a listener. The listener fills the adapter,
 * shows the list and publishes the items to the application object. A tap opens full-screen
 * playback for that position. A long press deletes one record or all of them, and updateData then
 * rebuilds the adapter and the shared copy from recordList.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.brisatra.droid.hatkaraoke.view.VideoListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.VideosRequestListener;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchLater extends MyBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView mListView = null;
	private VideoListAdapter mListAdapter = null;
	private View mNextRequestView = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set by the load task and edited by the delete handlers. Adapter rows are built from it in
	 * the same order, so a list position indexes both. It is null until loading finishes.
	 */
	List<VideoItemRecord> recordList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_detail, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mListAdapter = new VideoListAdapter(this.getActivity());
		mListView = (ListView) getActivity().findViewById(R.id.list_detail);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Kept hidden until the loaded items reach the adapter.
		mListView.setVisibility(View.INVISIBLE);
		
        RequesstData request = new RequesstData(new VideosRequestListenerEx());
        // From Honeycomb on, execute() runs AsyncTasks one at a time on a shared thread, so the
        // thread pool executor is used to let this load run alongside other tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
			request.execute();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getParentActivity().prepareScreen();
		setFullScreen(false);
	}
	
	@Override
	public void onDetach() {
		// Dismissing here keeps a showing dialog from outliving the activity the fragment is
		// leaving.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDetach();
	}
	
	@Override
	public FrameDecoration getFrameDecoration() {
		FrameDecoration decoration = new FrameDecoration();
		decoration.setTitleStringResId(R.string.watchlater);
		decoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
		return decoration;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle args = new Bundle();
		FullScreenPlayFragment fragment = new FullScreenPlayFragment(2);
		args.putString(FullScreenPlayFragment.KEY_TITLE_NAME, getResources().getString(R.string.watchlater));
		// The playback item carries the video ids the adapter reports for the tapped position.
		args.putSerializable(FullScreenPlayFragment.KEY_PLAYBACK_ITEM,
				new PlaybackItem(PlaybackItem.Type.VIDEOS, mListAdapter.getVideoIds(position)));
		fragment.setArguments(args);
		replacePrimaryFragment(fragment, true);
		// The back button is hidden after the playback fragment is swapped in.
		this.getActivity().findViewById(R.id.backButton).setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// Copied into a final local so the anonymous button listeners can capture it.
		final int index = position;
		   new AlertDialog.Builder(getActivity())
		      .setMessage("Bạn có chắc chắn muốn xóa")
		      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton)
		         {
		        	 // The record is deleted from storage before it leaves the in-memory list, and
		        	 // updateData then redraws from that list.
		        	 recordList.get(index).delete();
		             recordList.remove(index);
		             updateData();
		         }
		      }).setNeutralButton("Xóa hết",new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int whichButton) {
			        	 // "Xóa hết" removes every stored record, and then empties the in-memory
			        	 // list to match.
			        	 VideoItemRecord.deleteAll(VideoItemRecord.class);
			        	 recordList.clear();
			        	 updateData();
			         }
			      }).setNegativeButton("Cancel", null)
		      .show();
		   // Returning true consumes the long press, so onItemClick does not also fire for it.
		   return true;
	}

	/**
	 * Rebuilds the VideoItem list from recordList in the same order, then pushes it to the adapter
	 * and the application object. After "delete all" this yields an empty list that is still
	 * shown.
	 */
	private void updateData() {
		ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
		for (VideoItemRecord videoItemRecord : recordList) {
			videoItems.add(videoItemRecord.getVideoItem());
		}
   	  mListAdapter.setVideoItems(videoItems);
		mListAdapter.notifyDataSetChanged();
    	  mListView.setVisibility(View.VISIBLE);
		((MyApplication) getActivity().getApplication()).setWatchlaterItems(videoItems);
	}

	/**
	 * Loads every VideoItemRecord off the UI thread and reports on the UI thread through the given
	 * listener.
	 */
	private class RequesstData extends AsyncTask<Void, Void, List<VideoItemRecord>> {
		VideosRequestListener mListener;
		public RequesstData(VideosRequestListenerEx listener) {
			mListener = listener;
		}
		
		@Override
		protected List<VideoItemRecord> doInBackground(Void... params) {
			return VideoItemRecord.listAll(VideoItemRecord.class);
		}
		
		@Override
		protected void onPostExecute(List<VideoItemRecord> result) {
			ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
			// The list is reversed in place, so recordList and the adapter share one order.
			// Records A, B, C from listAll become C, B, A, and position 0 maps to C in both.
			Collections.reverse(result);
			recordList = result;
			for (VideoItemRecord videoItemRecord : result) {
				videoItems.add(videoItemRecord.getVideoItem());
			}
			// This path always reports SUCCESS, so only the listener's success branch runs for it.
			mListener.onFinish(HttpRequest.ResultCode.SUCCESS, videoItems);
			super.onPostExecute(result);
		}
	}
	
	private class VideosRequestListenerEx implements VideosRequestListener {
		@Override
		public void onFinish(HttpRequest.ResultCode result, List<VideoItem> videoItems) {
			// A detached fragment has no activity, so the result is dropped rather than touching
			// views.
			if (getActivity() == null) {
				return;
			}
			
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			// Unauthorized and plain failure swap the list for a message text. Any other code asks
			// the parent activity for a network error dialog, and shows the message once that
			// dialog's button is clicked.
			if (result != HttpRequest.ResultCode.SUCCESS) {
				if (result == HttpRequest.ResultCode.NETWORK_UNAUTHORIZED_ERROR) {
					mListView.setVisibility(View.INVISIBLE);
					TextView txtView = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
					txtView.setText(R.string.unauthorized);
					txtView.setVisibility(View.VISIBLE);
				} else if (result == HttpRequest.ResultCode.FAILURE) {
					mListView.setVisibility(View.INVISIBLE);
					TextView txtView = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
					txtView.setText(R.string.fail_favorite);
					txtView.setVisibility(View.VISIBLE);
				} else {
					getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mListView.setVisibility(View.INVISIBLE);
							TextView txtView = (TextView) getActivity().findViewById(R.id.list_common_undetect_text);
							txtView.setText(R.string.fail_favorite);
							txtView.setVisibility(View.VISIBLE);
						}
					});
				}
			} else {
				mListAdapter.setVideoItems(videoItems);
				mListAdapter.notifyDataSetChanged();
				if (mListView != null) {
					mListView.setVisibility(View.VISIBLE);
				}
				((MyApplication) getActivity().getApplication()).setWatchlaterItems(videoItems);
			}
		}
	}
}
