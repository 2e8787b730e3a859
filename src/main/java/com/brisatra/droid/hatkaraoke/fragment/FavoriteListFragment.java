/*
 * Shows the logged-in user's favorite videos in a paged list and starts full-screen playback of
 * the row tapped. Setup registers a login callback with the activity and builds the list with a
 * footer row, hidden until data arrives. It then either fetches at once or first offers a login
 * dialog; onSuccessLogin runs the same fetch. Each fetch shows a spinner that
 * VideosRequestListenerEx dismisses before filling the list or writing an error into the shared
 * text view. mFavoriteVideoRequest must exist before requestFavoriteVideoList runs.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.brisatra.droid.hatkaraoke.MyApplication;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.data.PlaybackItem;
import com.brisatra.droid.hatkaraoke.data.VideoItem;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.view.VideoListAdapter;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.RelatedPlaylistsVideoRequest;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.ResponseProperty;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.VideosRequestListener;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.util.List;

/**
 * Favorite videos list fragment
 */
public class FavoriteListFragment extends MyBaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView mListView = null;
	private VideoListAdapter mListAdapter = null;
	/**
	 * Footer row that fetches the next page when tapped; it is removed once the request reports no
	 * further page.
	 */
	private View mNextRequestView = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Created in onActivityCreated when already logged in, or in onSuccessLogin after a login;
	 * null until then.
	 */
	private RelatedPlaylistsVideoRequest mFavoriteVideoRequest = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_detail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mCallbackListener is set by a field initializer, so it already exists here. Registering
		// it lets the activity report the login outcome back to this fragment.
		getParentActivity().setCallbackListener(mCallbackListener);

		mListAdapter = new VideoListAdapter(getActivity());
		mListView = (ListView) getActivity().findViewById(R.id.list_detail);
		mNextRequestView = LayoutInflater.from(
				getActivity().getApplication()).inflate(R.layout.list_next_row,
				null);
		mListView.addFooterView(mNextRequestView);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		// Kept hidden until a successful response, so an empty list never shows during the first
		// fetch.
		mListView.setVisibility(View.INVISIBLE);

		if (!getParentActivity().getYouTubeAccount().isLoggedIn()) {
			// Positive asks the activity to log in, with the outcome arriving through
			// mCallbackListener. Negative shows the unauthorized message instead of the list.
			getParentActivity().showLoginScreen(
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								getParentActivity().requestLogin();
							} else if (which == DialogInterface.BUTTON_NEGATIVE) {
								mListView.setVisibility(View.INVISIBLE);
								
								TextView text = (TextView) FavoriteListFragment.this
										.getActivity()
										.findViewById(
												R.id.list_common_undetect_text);
								
								text.setText(R.string.unauthorized);
								text.setVisibility(View.VISIBLE);
							}

						}

					});
		} else {
			// Already logged in; request with the YouTube account directly
			mFavoriteVideoRequest = new RelatedPlaylistsVideoRequest(
					getActivity(), ResponseProperty.RelatedPlaylistsType.FAVORITES,
					getParentActivity().getYouTubeAccount(),
					new VideosRequestListenerEx());

			requestFavoriteVideoList();
		}
	}

	/**
	 * Starts the request, then shows a spinner the user cannot cancel; onFinish dismisses it. Each
	 * call replaces mProgressDialog with a new dialog.
	 */
	private void requestFavoriteVideoList() {
		mFavoriteVideoRequest.list();

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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
		// Dismisses any spinner left from the last request so it does not remain on screen after
		// the fragment leaves.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDetach();
	}

	@Override
	public FrameDecoration getFrameDecoration() {

		FrameDecoration frameDecoration = new FrameDecoration();

		frameDecoration.setTitleStringResId(R.string.favorite);
		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);

		return frameDecoration;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer sits right after the last video, so its position equals the video count. With
		// 20 videos, rows 0–19 are videos and position 20 is the footer. Once the footer is
		// removed, footerCount is 0 and that branch is never taken.
		int footerCount = mListView.getFooterViewsCount();

		// The footer row loads the next page
		if ((position == mListAdapter.getVideoItemCount()) && footerCount > 0) {
			requestFavoriteVideoList();
		} else {

			// Any other row opens full-screen playback titled with the favorite string, passing
			// the adapter's ids for that position as a VIDEOS PlaybackItem.
			Bundle bundle = new Bundle();
			FullScreenPlayFragment nextFragment = new FullScreenPlayFragment();
			bundle.putString(FullScreenPlayFragment.KEY_TITLE_NAME,
					getResources().getString(R.string.favorite));
			bundle.putSerializable(
					FullScreenPlayFragment.KEY_PLAYBACK_ITEM,
					new PlaybackItem(PlaybackItem.Type.VIDEOS, mListAdapter
							.getVideoIds(position)));
			nextFragment.setArguments(bundle);
			replacePrimaryFragment(nextFragment, true);
			getActivity().findViewById(R.id.backButton).setVisibility(View.INVISIBLE); 

		}
	}

	private class VideosRequestListenerEx implements VideosRequestListener {

		@Override
		public void onFinish(HttpRequest.ResultCode result, List<VideoItem> videoItem) {

			// Dismissed first, on every outcome, so no result path leaves the spinner up.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			
			
			// Unauthorized and plain failure each hide the list and show their own message. Any
			// other code goes to the activity's network error dialog, and the failure text appears
			// only after the user responds to it.
			if (result != HttpRequest.ResultCode.SUCCESS) {
				if (result == HttpRequest.ResultCode.NETWORK_UNAUTHORIZED_ERROR) {
					mListView.setVisibility(View.INVISIBLE);
					
					TextView text = (TextView) FavoriteListFragment.this
							.getActivity()
							.findViewById(
									R.id.list_common_undetect_text);
					
					text.setText(R.string.unauthorized);
					text.setVisibility(View.VISIBLE);
				} else if (result == HttpRequest.ResultCode.FAILURE) {
					mListView.setVisibility(View.INVISIBLE);
					
					TextView text = (TextView) FavoriteListFragment.this
							.getActivity()
							.findViewById(
									R.id.list_common_undetect_text);
					
					text.setText(R.string.fail_favorite);
					text.setVisibility(View.VISIBLE);		
				} else {
					getParentActivity().showNetworkErrorDialog(result, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mListView.setVisibility(View.INVISIBLE);

                            TextView text = (TextView) FavoriteListFragment.this
                                    .getActivity()
                                    .findViewById(
                                            R.id.list_common_undetect_text);

                            text.setText(R.string.fail_favorite);
                            text.setVisibility(View.VISIBLE);
                        }
                    });
				}

			} else {
				// On success, the page's items go to the adapter, the list becomes visible, and
				// the same items are also stored on the application object.
				mListAdapter.setVideoItems(videoItem);
				mListAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);

				// Removing the footer when no further page exists also stops onItemClick from
				// treating the last position as a page request.
				if (!mFavoriteVideoRequest.isNextList()) {
					mListView.removeFooterView(mNextRequestView);
				}
				((MyApplication) getActivity().getApplication()).setVideoItems(videoItem);
			}
		}
	}

	/*
	 * Callback for login results
	 */

	private MainActivity.FragmentCallbackListener mCallbackListener = new MainActivity.FragmentCallbackListener() {

		// The request is built only now because it needs the account that just logged in; the
		// fetch is then the same as in the logged-in branch.
		@Override
		public void onSuccessLogin() {
			mFavoriteVideoRequest = new RelatedPlaylistsVideoRequest(
					getActivity(), ResponseProperty.RelatedPlaylistsType.FAVORITES,
					getParentActivity().getYouTubeAccount(),
					new VideosRequestListenerEx());

			requestFavoriteVideoList();

		}

		@Override
		public void onFailureLogin() {
			mListView.setVisibility(View.INVISIBLE);
			TextView text = (TextView) FavoriteListFragment.this
					.getActivity()
					.findViewById(
							R.id.list_common_undetect_text);
			
			text.setText(R.string.unauthorized);
			text.setVisibility(View.VISIBLE);

		}

		// Events this screen does not react to have empty bodies.
		@Override
		public void onResultUpdateYouTube() {
		}

		@Override
		public void onReceiveDriving(boolean isDriving) {
		}

		@Override
		public void onTrackDown() {
		}

		@Override
		public void onTrackUp() {
		}

		@Override
		public void onLongTrackDown() {
		}

		@Override
		public void onLongTrackUp() {
		}
	};
}
