/*
 * Runs the karaoke app's main screen. It opens on the playlist tab, starts a server update check,
 * and forwards resume and pause to the StartApp ad object. YouTube login goes through the
 * YouTubeAccount shared by the whole application, and the outcome is passed to the one
 * FragmentCallbackListener a fragment has registered. Voice search launches a speech-recognition
 * activity, and onActivityResult sends its first phrase through the current fragment to a
 * VoiceSearchResultFragment. Dialog helpers let fragments show login, network and player errors
 * with their own click listeners, and back at the root of the stack asks before finishing.
 */
package com.brisatra.droid.hatkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brisatra.droid.hatkaraoke.core.IMyBaseFragmentAdapter;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.fragment.FullScreenPlayFragment;
import com.brisatra.droid.hatkaraoke.fragment.UserInforFragment;
import com.brisatra.droid.hatkaraoke.fragment.VoiceSearchResultFragment;
import com.brisatra.droid.hatkaraoke.util.HttpRequest;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.view.DrivingView;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.YouTubeAccount;
import com.zennolor.asc.cse.lch.drivepassui.BaseActivity;
import com.zennolor.asc.cse.lch.drivepassui.IBaseFragment;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements IMyBaseFragmentAdapter
{
	/**
	 * Callbacks sent to whichever fragment last called setCallbackListener; of these, this
	 * activity itself invokes only the two login callbacks and onResultUpdateYouTube.
	 */
	public interface FragmentCallbackListener
	{
		public void onReceiveDriving(boolean bGrant);
		public void onSuccessLogin();
		public void onFailureLogin();
		public void onResultUpdateYouTube();
		public void onTrackUp();
		public void onTrackDown();
		public void onLongTrackDown();
		public void onLongTrackUp();
	}

	public enum GOOGLE_PLAY_PACKAGE
	{
		DRIVEPASS,
		DRIVEPASS_SERVICE,
		GOOGLE_YOUTUBE,
	}

	/**
	 * Request codes that onActivityResult branches on; voice search uses 10000, which is distinct
	 * from both.
	 */
	private static final int REQUEST_AUTHORIZATION = 1;
	private static final int REQUEST_UPDATE_YOUTUBE_APP = 2;

	/**
	 * Spinner shown while a chosen account logs in; YouTubeAccountLoginListener dismisses it on
	 * success or failure.
	 */
	private ProgressDialog mProgressDialog = null;
	boolean didCachedAds;
	private StartAppAd startAppAd = new StartAppAd(this);
	

	/**
	 * Set to this in onCreate so the anonymous listeners and the inner login listener can reach
	 * the activity as a Context.
	 */
	private MainActivity mMe = null;
	private YouTubeAccount mYouTubeAccount = null;
	private YouTubeAccountLoginListener mYouTubeAccountLoginListener = null;
	private FragmentCallbackListener mCallbackListener = null;
	/**
	 * Reads through the application each time, so it returns the same account object that onCreate
	 * stores in mYouTubeAccount.
	 */
	public YouTubeAccount getYouTubeAccount() {
		return getMyApplication().getYouTubeAccount();
	}
	private DrivingView mDrivingView = null;

	/**
	 * The layout id is set in the constructor so it is already in place when BaseActivity's
	 * onCreate runs.
	 */
	public MainActivity() {
		super();

		setLayoutResourceId(R.layout.activity_ytb_main);
	}

	/**
	 * The ad SDK is initialised before super.onCreate. The login listener is then attached to the
	 * shared account so that any login started later reports back to this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		//Init StartApp SDK
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		super.onCreate(savedInstanceState);
		mMe = this;

		// Google account
		mYouTubeAccountLoginListener = new YouTubeAccountLoginListener();
		mYouTubeAccount = getMyApplication().getYouTubeAccount();
		mYouTubeAccount.setOnLoginListener(mYouTubeAccountLoginListener);

		// Driving View
		mDrivingView = new DrivingView(this);
		mDrivingView.setVisible(false);

		movePrimaryFragmentTab(TabItem.PLAYLIST, false, true);

		// The connection icon from the layout is hidden right away and is not shown again here.
		ImageView btnState = (ImageView ) findViewById(R.id.connection_icon);
		btnState.setVisibility(View.GONE);
		 KaraokeServerManager manager =new  KaraokeServerManager(this);
		 manager.startGetUpdateInfo();
		
	}
	
	public MyApplication getMyApplication(){
		return (MyApplication)getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}

	/**
	 * While the user info screen is current, the whole result is posted to it 10 ms later and
	 * nothing below runs. Otherwise, an authorization result retries login, a YouTube update
	 * result notifies the listener, and a successful voice result starts a search.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final IBaseFragment fragment = getFrameFragment().getCurrentFragment();
		if(fragment instanceof UserInforFragment){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					((UserInforFragment)fragment).onActivityResult(requestCode, resultCode, data);
				}
			}, 10);
		}else{
			switch(requestCode){
			case REQUEST_AUTHORIZATION:
				// Retry login after authorization
				mYouTubeAccount.login();
				break;
			case REQUEST_UPDATE_YOUTUBE_APP:
				if(mCallbackListener !=null){
					mCallbackListener.onResultUpdateYouTube();
				}
				break;
			}

			// 10000 is the code startVoiceSearch uses; this check runs after the switch regardless
			// of its outcome.
			if (requestCode == 10000 && resultCode==Activity.RESULT_OK && data != null) {
				ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				voiceSearchResult(thingsYouSaid.get(0));
				Log.d("bdc", thingsYouSaid.get(0));
			}
		}
	}




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

	@Override
	public void setFullScreen(boolean isFullScreen) {
		super.setFullScreen(isFullScreen);
	}

	public void prepareScreen(){
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void setGoneDrivingForce() {
		setDrivingViewState(false);
	}
	
	/**
	 * Holds a single listener, so a later call replaces the earlier one; every call site checks
	 * for null, so passing null just stops the callbacks.
	 */
	public void setCallbackListener(final FragmentCallbackListener listener) {
		mCallbackListener = listener;
	}
	
	public void startGooglePlay(final GOOGLE_PLAY_PACKAGE pack) {
		switch(pack) {
		default:
			break;
		}
	}

	/**
	 * Lists the account names from YouTubeAccount. Picking one stores it, starts login and shows a
	 * non-cancelable spinner until the login listener reports. The cancel button reports
	 * onFailureLogin instead.
	 */
	public void requestLogin() {
		final String[] accounts = mYouTubeAccount.getAccountNames();
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setPositiveButton(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				if(mCallbackListener != null) {
					mCallbackListener.onFailureLogin();
				}
			}
		});
		dialog.setItems(accounts, new OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				mYouTubeAccount.setAccountName(accounts[which]);
				mYouTubeAccount.login();
				// mMe is used because inside this listener, this refers to the listener rather
				// than the activity.
				mProgressDialog = new ProgressDialog(mMe);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setMessage(getString(R.string.logging));
				mProgressDialog.show();
			}
		});
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}

	/**
	 * Both buttons share clickListener, so it has to tell them apart by the which argument
	 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
	 */
	public void showLoginScreen(final DialogInterface.OnClickListener clickListener) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.login_message);
		dialog.setPositiveButton(R.string.do_login, clickListener);
		dialog.setNegativeButton(R.string.cancel, clickListener);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * Any result other than the status and timeout cases uses the HTTP error text; the single
	 * confirm button goes to clickListener.
	 */
	public void showNetworkErrorDialog(final HttpRequest.ResultCode result, final DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch(result) {
		case NETWORK_STATUS_ERROR:
			dialog.setMessage(R.string.network_status_error);
			break;
		case NETWORK_TIME_OUT:
			dialog.setMessage(R.string.network_timeout_error);
			break;
		case NETWORK_HTTP_ERROR:
			dialog.setMessage(R.string.network_http_error);
			break;
		default:
			dialog.setMessage(R.string.network_http_error);
			break;
		}
		dialog.setPositiveButton(R.string.confirm, clickListener);
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}
	
	/**
	 * ERROR_PLAY offers only confirm, while ERROR_VERSION offers update and cancel through the
	 * same listener, which must check which.
	 */
	public void showPlayerErrorDialog(final FullScreenPlayFragment.PLAYER_ERROR_TYPE errorType, final DialogInterface.OnClickListener clickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		switch(errorType) {
		case ERROR_PLAY:
			dialog.setMessage(R.string.error_play);
			dialog.setPositiveButton(R.string.confirm, clickListener);
			break;
		case ERROR_VERSION:
			dialog.setMessage(R.string.error_version);
			dialog.setPositiveButton(R.string.update, clickListener);
			dialog.setNegativeButton(R.string.cancel, clickListener);
			break;
		}
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}
	
	protected void setDrivingViewState(final boolean state) {
	}
	
	/**
	 * For id 1, both status flags are false, so the install prompt is always shown and true is
	 * returned; any other id is left to BaseActivity.
	 */
	@Override
	public boolean onClickExtraButton(final int buttonId) {
		boolean bRet = true;
		switch(buttonId) {
		case 1: {
			boolean bStatus = false; boolean bServiceStatus = false;
			if(!bStatus || !bServiceStatus) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(R.string.confirm_app_install);
				dialog.setPositiveButton(R.string.install, new OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						startGooglePlay(GOOGLE_PLAY_PACKAGE.DRIVEPASS);
					}
				});
				dialog.setNegativeButton(R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				});
				dialog.setCancelable(false);
				dialog.create();
				dialog.show();
			}
            bRet = true;
            break;
		}
		default:
			bRet = super.onClickExtraButton(buttonId);
			break;
		}
		return bRet;
	}
	
	/**
	 * Receives the outcome of YouTubeAccount.login. Success and failure both close the
	 * requestLogin spinner and notify the listener, and failure also shows a toast.
	 * REQUEST_AUTHORIZATION launches the supplied intent, and its result comes back through
	 * onActivityResult as another login attempt.
	 */
	private class YouTubeAccountLoginListener implements YouTubeAccount.OnLoginListener {
		@Override
		public void onFinish(final YouTubeAccount.ResultCode result, final Intent intent) {
			switch(result) {
			case SUCCESS:
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				
				if(mCallbackListener != null) {
					mCallbackListener.onSuccessLogin();
				}
					
				break;
			case FAILURE:
				if(mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				
				if(mCallbackListener != null) {
					mCallbackListener.onFailureLogin();
				}
				
				Toast.makeText(mMe, getResources().getString(R.string.failure_login), Toast.LENGTH_LONG).show();
				break;
			case REQUEST_AUTHORIZATION:
				mMe.startActivityForResult(intent, REQUEST_AUTHORIZATION);
				break;
			default:
				break;
			}
		}
	}
	
	 /**
     * Asks for confirmation before leaving the app when the back stack is empty,
     * otherwise lets the base activity handle the back button.
     */
    @Override
    public void onBackPressed() {
        getFrameFragment().getCurrentFragment();
        
        int backstackEntries = getFrameFragment().getBackStaskEntryCount();

        // Zero entries means the current screen is the root, so back would leave the app; only the
        // positive button calls finish, and the negative one leaves the dialog to close.
        if (backstackEntries == 0)
        {
        
            
        	new AlertDialog.Builder(this).setMessage("Thoát ứng dụng ?")
        	.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {

				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			})
        	.show();
        	
            
            return;
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    /**
     * Hashes each signing certificate of the app's package with SHA, Base64-encodes the hash and
     * logs it, then returns the last hash. It returns null if the lookup fails or no signature is
     * present.
     */
    public  static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            //getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            //Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, so the encoded text ends with a newline.
                key = new String(Base64.encode(md.digest(), 0));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        }

        catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return key;
    }
    
    /**
     * Starts the platform speech recogniser in free-form mode for Vietnamese with request code
     * 10000; if no recogniser activity exists, the user only sees a short toast.
     */
    public void startVoiceSearch(){
    	 Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
         intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                 RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
         intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,  "vi_VN");
         intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                 "Hãy đọc tên bài hát");

         try {
             startActivityForResult(intent, 10000);
         } catch (ActivityNotFoundException e) {
        	 
             Toast.makeText(getApplicationContext(),
                     "app not support voice search",
                     Toast.LENGTH_SHORT).show();
         }
    }
    
    /**
     * Defers the fragment change by 10 ms on a Handler for the current thread, the same delay used
     * for the user info hand-off.
     */
    private void voiceSearchResult(final  String result){
    	 new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				voiceSearchResultDetail(result);
			}
		}, 10);
    	
    	
    }
    /**
     * Builds a keyword search for the spoken phrase with " karaoke" appended, so "ABC" becomes
     * "ABC karaoke". The current fragment must be a MyBaseFragment, because it is the one asked to
     * swap in the result fragment and keep it on the back stack.
     */
    private void voiceSearchResultDetail(String result){
    	MyBaseFragment fragment = (MyBaseFragment)getFrameFragment().getCurrentFragment().asFragment();
    	Bundle bundle = new Bundle();
    	MyBaseFragment nextFragment = new VoiceSearchResultFragment(); 
 		
		String karaokesearch  = result +" karaoke";
		bundle.putInt(VoiceSearchResultFragment.KEY_SEARCH_TYPE,VoiceSearchResultFragment.KEYWORD);
 		bundle.putString(VoiceSearchResultFragment.KEY_SEARCH_INFO_WORD, karaokesearch);
 		bundle.putInt(VoiceSearchResultFragment.KEY_SEARCH_RESULT_TYPE, 0);
 		
 		nextFragment.setArguments(bundle);
 		fragment.replacePrimaryFragment(nextFragment, true);
    }
}
