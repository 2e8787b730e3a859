/*
 * Shows and edits one user's profile, chosen by the user id in the fragment arguments.
 * onCreateView binds the views and onActivityCreated then decides whether the profile belongs to
 * the logged-in user, hides or locks views to match, and asks the server for the profile. Every
 * server request shares the single listener, which parses each non-error reply as a UserProfile
 * JSON and refreshes the fields, avatar and fan lists from it. An avatar is taken by camera or
 * library, cropped through a crop intent into a temporary DCIM file, and that file's path is
 * uploaded by the next profile update.
 */
package com.brisatra.droid.hatkaraoke.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisatra.droid.hatkaraoke.MainActivity;
import com.brisatra.droid.hatkaraoke.R;
import com.brisatra.droid.hatkaraoke.core.MyBaseFragment;
import com.brisatra.droid.hatkaraoke.core.TabItem;
import com.brisatra.droid.hatkaraoke.util.KaraokeServerManager;
import com.brisatra.droid.hatkaraoke.util.MyPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.zennolor.asc.cse.lch.drivepassui.FrameDecoration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Arrays;

/**
 * Must be created with arguments holding KEY_USER_ID, because onActivityCreated compares that id
 * to the login user without a null check.
 */
public class UserInforFragment extends MyBaseFragment {
	/**
	 * Argument keys that onActivityCreated reads, and that are written when opening another
	 * profile or the post list.
	 */
	public static final String KEY_USER_ID = "KEY_USER_ID";
	public static final String KEY_USER_NAME = "KEY_USER_NAME";
	/**
	 * Request codes that onActivityResult uses to tell the crop, camera and library results apart.
	 */
	private static final int REQUEST_CROP = 0;
	private static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_FROM_LIBRARY = 2;
	private Button mBtnViewPost = null;
	private Button mBtnFanList = null;
	private Button mBtnFanOf = null;
	private ImageButton mBtnUserPhoto = null;
	private Button mBtnFanRegister = null;
	private Button mBtnUpdateProfile = null;
	private Button mChangePassBtn = null;
	private EditText mEditFullName = null;
	private TextView mTextFanNumber = null;
	private EditText mTextURL = null;
	private EditText mTextDescription = null;
	private EditText mTextEmail = null;
	private RelativeLayout mChangePassLayout = null;
	private RelativeLayout mFanRegisterLayout = null;
	private RelativeLayout mUpdateProfileLayout = null;
	private RelativeLayout mFanListLayout = null;
	private RelativeLayout mFanOfLayout = null;
	private RelativeLayout mEmailLayout = null;
	private MyPreferences mPref;
	private KaraokeServerManager kserver;
	private String user_id;
	private boolean isYourUser;
	/**
	 * The id and name arrays are parallel: index i of an id array goes with index i of the
	 * matching name array. Both are null when the server lists no one.
	 */
	private String[] fanlist_id = null;
	private String[] fan_of_id = null;
	private String[] fanlist_name = null;
	private String[] fan_of_name = null;
	private String user_name;
	/**
	 * Last profile parsed by the listener; it stays null until the first successful reply, which
	 * is what the post and password buttons check.
	 */
	private UserProfile userProfile;
	/**
	 * Local path of the newly chosen avatar, passed to startUpdateProfile. It stays null until a
	 * photo has been taken or cropped.
	 */
	private String file_path = null;
	/**
	 * The file openCamera told the camera to write to; onActivityResult crops it.
	 */
	private Uri imageUri = null;
	// The file the last crop was asked to write (execCrop's EXTRA_OUTPUT).
	private static Uri cropUri = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view field is bound here, and onActivityCreated runs afterwards and relies on them
		// being set.
		View view = inflater.inflate(R.layout.fragment_user_infor, container,
				false);
		mPref = new MyPreferences(getContext());
		kserver = new KaraokeServerManager(getContext());
		mBtnViewPost = (Button) view.findViewById(R.id.view_user_post_btn);
		mBtnViewPost.setOnClickListener(uploadRecordLisenter);
		mBtnFanList = (Button) view.findViewById(R.id.show_fan_list_btn);
		mBtnFanList.setOnClickListener(fanListListener);
		mBtnFanOf = (Button) view.findViewById(R.id.show_fan_of_btn);
		mBtnFanOf.setOnClickListener(fanOfListener);
		mBtnFanRegister = (Button) view.findViewById(R.id.fan_register_btn);
		mBtnFanRegister.setOnClickListener(fanRegisterListener);
		mBtnUpdateProfile = (Button) view.findViewById(R.id.update_profile_btn);
		mBtnUpdateProfile.setOnClickListener(profileUpdateListener);
		mTextEmail = (EditText) view.findViewById(R.id.user_text_email);
		mChangePassBtn = (Button) view.findViewById(R.id.change_pass_btn);
		mChangePassBtn.setOnClickListener(changePassLisenter);
		mEditFullName = (EditText) view.findViewById(R.id.txt_full_name);
		mTextFanNumber = (TextView) view.findViewById(R.id.txt_fan_num);
		mTextDescription = (EditText) view.findViewById(R.id.user_des_edit);
		mTextURL = (EditText) view.findViewById(R.id.user_text_link);
		mBtnUserPhoto = (ImageButton) view.findViewById(R.id.user_image_btn);
		mBtnUserPhoto.setOnClickListener(photoClickListener);
		mEmailLayout = (RelativeLayout) view.findViewById(R.id.user_email_layout);
		mFanListLayout = (RelativeLayout) view.findViewById(R.id.fan_list_layout);
		mFanOfLayout = (RelativeLayout) view.findViewById(R.id.fan_of_layout);
		mUpdateProfileLayout = (RelativeLayout) view.findViewById(R.id.update_profile_layout);
		mFanRegisterLayout = (RelativeLayout) view.findViewById(R.id.fan_register_layout);
		mChangePassLayout = (RelativeLayout) view.findViewById(R.id.change_pass_layout);
		setCurrentNegotiationState();
		return view;
	}

	private OnClickListener photoClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the logged-in user may change the photo on their own profile.
			if(user_id.equalsIgnoreCase(mPref.getLoginUser())){
				final String[] items = new String[] { "Chụp mới", "Thư viện" };
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle("Chọn ảnh đại diện");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The item index matches getAvatarImage's cases: 0 for the camera, 1 for
						// the library.
						getAvatarImage(which);
					}
				});
				builder.show();
			}
		}
	};
	private OnClickListener uploadRecordLisenter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing happens until the profile has loaded, since the id and nice name come from
			// it.
			if (userProfile != null) {
				Bundle bundle = new Bundle();
				bundle.putString(
						KEY_USER_ID,
						userProfile.user_id);
				bundle.putString(
						KEY_USER_NAME,
						userProfile.user_nicename);
				ViewUserPostFragment nextFragment = new ViewUserPostFragment();
				nextFragment.setArguments(bundle);
				replacePrimaryFragment(nextFragment, true);
			}
		}
	};
	private OnClickListener changePassLisenter = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (userProfile != null) {
				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View textEntryView = factory.inflate(R.layout.enter_password, null);
				final EditText editPassCurrent = (EditText)textEntryView.findViewById(R.id.txt_pass_current);
				final EditText editPassNew = (EditText)textEntryView.findViewById(R.id.txt_pass_new);
				final EditText editPassNew_re =  (EditText)textEntryView.findViewById(R.id.txt_pass_new_re);
				new AlertDialog.Builder(getContext())
				.setTitle("Đổi Mật Khẩu !")
				.setView(textEntryView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String pass =  editPassCurrent.getText().toString();
						String newpass =  editPassNew.getText().toString();
						String newpass_re =  editPassNew_re.getText().toString();
						// Both new entries must match (compared with equalsIgnoreCase) and be at
						// least 4 characters long before any request is sent.
						if(!newpass.equalsIgnoreCase(newpass_re)){
							Toast.makeText(getContext(), "Mật khẩu không giống nhau", Toast.LENGTH_LONG).show();
						}else if(newpass.length()<4){
							Toast.makeText(getContext(), "Mật khẩu quá ngắn", Toast.LENGTH_LONG).show();
						}else{
							// The manager holds one listener field, so it is set before each start
							// call to route the reply to onFinish.
							kserver.listener =  listener;
							kserver.startChangePass(mPref.getLoginUser(),pass,newpass);
						}
					}
				}).show();
			}
		}
	};
	private OnClickListener fanListListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Null and empty lists both mean no fans and only show a toast.
			if (fanlist_id != null && fanlist_id.length!=0) {
				new AlertDialog.Builder(getContext()).setTitle("Danh sách Fan")
						.setItems(fanlist_name, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Bundle bundle = new Bundle();
								// The tapped row index picks the id and the name from the parallel
								// arrays.
								bundle.putString(KEY_USER_ID,
										fanlist_id[which]);
								bundle.putString(KEY_USER_NAME,
										fanlist_name[which]);
								UserInforFragment nextFragment = new UserInforFragment();
								nextFragment.setArguments(bundle);
								replacePrimaryFragment(nextFragment, true);
							}
						}).show();
			} else {
				Toast.makeText(getContext(), "Không có Fan nào!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private OnClickListener fanOfListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (fan_of_id != null && fan_of_id.length!=0) {
				new AlertDialog.Builder(getContext())
				.setTitle("Danh sách theo dõi")
				.setItems(fan_of_name,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Bundle bundle = new Bundle();
								bundle.putString(KEY_USER_ID,
										fan_of_id[which]);
								bundle.putString(KEY_USER_NAME,
										fan_of_name[which]);
								UserInforFragment nextFragment = new UserInforFragment();
								nextFragment.setArguments(bundle);
								replacePrimaryFragment(nextFragment,true);
							}
						}).show();
			} else {
				Toast.makeText(getContext(), "Không theo dõi ai!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	private OnClickListener fanRegisterListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A login user of "-1" means nobody is logged in, and no request is sent then.
			if (mPref.getLoginUser()
					.equalsIgnoreCase("-1")) {
				Toast.makeText(getContext(), "Vui lòng đăng nhập",
						Toast.LENGTH_LONG).show();
			} else {
				if (fanlist_id != null && fanlist_id.length!=0) {
					// Passes false when the login user is already in this profile's fan list and
					// true otherwise; onFinish uses the same membership test to pick the button
					// label.
					if (Arrays.asList(fanlist_id).contains(
							mPref.getLoginUser())) {
						kserver.listener =  listener;
						kserver.startFanRegister(
								mPref.getLoginUser(), user_id, false);
					} else {
						kserver.listener =  listener;
						kserver.startFanRegister(
								mPref.getLoginUser(), user_id, true);
					}
				} else {
					kserver.listener =  listener;
					kserver.startFanRegister(
							mPref.getLoginUser(), user_id, true);
				}
			}
		}
	};
	private OnClickListener profileUpdateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The field values are read when the button is tapped, so later edits made while the
			// dialog is open are not sent.
			final String ful_name = mEditFullName.getText().toString();
			final String user_url = mTextURL.getText().toString();
			final String user_description = mTextDescription.getText().toString();
			final String user_email = mTextEmail.getText().toString();
			LayoutInflater factory = LayoutInflater.from(getActivity());
			final View textEntryView = factory.inflate(R.layout.enter_password, null);
			final EditText editPassCurrent = (EditText)textEntryView.findViewById(R.id.txt_pass_current);
			EditText editPassNew = (EditText)textEntryView.findViewById(R.id.txt_pass_new);
			EditText editPassNew_re =  (EditText)textEntryView.findViewById(R.id.txt_pass_new_re);
			// Reuses the password layout but hides the two new-password fields, so only the
			// current password is asked for.
			editPassNew.setVisibility(View.GONE);
			editPassNew_re.setVisibility(View.GONE);
			new AlertDialog.Builder(getContext())
			.setTitle("Nhập Mật Khẩu !")
			.setView(textEntryView)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String pass =  editPassCurrent.getText().toString();
					kserver.listener =  listener;
					// file_path is still null here if no new avatar was chosen.
					kserver.startUpdateProfile(user_id, ful_name, user_url, user_description, file_path, pass,user_email);
				}
			}).show();
		}
	};
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPref = new MyPreferences(getContext());
		// Reset on every call, so the check below alone decides ownership.
		isYourUser = false;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// When there are no arguments, user_id stays null and the comparison below throws.
			user_id = bundle.getString(KEY_USER_ID);
			user_name = bundle.getString(KEY_USER_NAME);
		}

		if (user_id.equalsIgnoreCase(mPref.getLoginUser())) {
			isYourUser = true;
		}

		// Runs after onCreateView, so the layouts it hides are already bound.
		setYourUserView();

		getParentActivity().setCallbackListener(mCallbackListener);
		
		// Replaces the manager made in onCreateView; the profile reply reaches listener.onFinish,
		// which fills the views.
		kserver = new KaraokeServerManager(getContext());
		kserver.listener =  listener;
		kserver.startGetUserInfo(user_id);
	}

	@Override
	public FrameDecoration getFrameDecoration() {
		FrameDecoration frameDecoration = new FrameDecoration();
		// The title is the name passed in the arguments, not the name returned by the server.
		frameDecoration.setTitleString(user_name);
		
		frameDecoration.setExtraButtonBottom(TabItem.SET_SESSION_OPENED);
		return frameDecoration;
	}

	private void setYourUserView() {
		// The owner sees everything except fan registration. Anyone else loses the owner-only
		// sections, and the text fields are disabled with a transparent background so they read as
		// plain text.
		if (isYourUser) {
			mFanRegisterLayout.setVisibility(View.GONE);
		} else {
			mFanListLayout.setVisibility(View.GONE);
			mFanOfLayout.setVisibility(View.GONE);
			mUpdateProfileLayout.setVisibility(View.GONE);
			mChangePassLayout.setVisibility(View.GONE);
			mEmailLayout.setVisibility(View.GONE);
			mEditFullName.setEnabled(false);
			mTextURL.setEnabled(false);
			mTextDescription.setEnabled(false);
			mTextEmail.setEnabled(false);
			mEditFullName.setBackgroundColor(Color.TRANSPARENT);
			mTextURL.setBackgroundColor(Color.TRANSPARENT);
			mTextDescription.setBackgroundColor(Color.TRANSPARENT);
			mTextEmail.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	private void setCurrentNegotiationState() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		setEnableByOrientation(newConfig.orientation);
	}

	private void setEnableByOrientation(int orientation) {

	}

	private void hideKeyboard() {
		// Sets the window's soft input mode so the keyboard is kept hidden.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode==Activity.RESULT_OK){
			if(requestCode == REQUEST_TAKE_PHOTO){
				if(imageUri!=null){
					// The camera returns no image data; the picture is in the file whose URI
					// openCamera saved.
					openCrop(getActivity(), imageUri);
					file_path = imageUri.getPath();
				}
			}else if(requestCode == REQUEST_FROM_LIBRARY){
				// A library pick returns the chosen image's URI in the result data.
				openCrop(getActivity(), data.getData());
			}else if(requestCode == REQUEST_CROP){
				// A crop that only writes the output file it was given returns no data URI; that
				// file is used then. The path is looked up through the MediaStore DATA column; if
				// that gives null, the raw path of the URI is used instead.
				Uri cropped = data != null && data.getData() != null ? data.getData() : cropUri;
				file_path = getRealPathFromURI(getContext(), cropped);
				if (file_path == null){
					file_path = cropped.getPath();
				}
				// Shows the cropped file on the photo button; profileUpdateListener later uploads
				// the same file_path.
				showAvatarPhoto(BitmapFactory.decodeFile(file_path));
			}
			
		}
	}
	/**
	 * Returns null when the resolver gives no cursor or an empty one. The cursor is closed on every
	 * path.
	 */
	public String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try { 
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
			if (cursor == null) {
				return null;
			}
			// getColumnIndexOrThrow throws when the DATA column is missing, and the finally block
			// still closes the cursor.
			int column_index = 
					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// An empty cursor, for a URI the resolver does not index, gives null too.
			return cursor.moveToFirst() ? cursor.getString(column_index) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
		    }
		}
	}
	private void showAvatarPhoto(Bitmap photo){
		mBtnUserPhoto.setImageBitmap(photo);

	}
	/**
	 * Asks the system crop activity for a 256 by 256 square and for the bitmap to be returned in
	 * the result, under REQUEST_CROP.
	 */
	private void performCrop(Uri picUri){
		try {
        //call the standard crop action intent (the user device may not support it)
        Intent cropIntent = new Intent("com.android.camera.action.CROP"); 
            //indicate image type and Uri
        cropIntent.setDataAndType(picUri, "image/*");
            //set crop properties
        cropIntent.putExtra("crop", "true");
            //indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
            //indicate output X and Y
        cropIntent.putExtra("outputX", 256);
        cropIntent.putExtra("outputY", 256);
            //retrieve data on return
        cropIntent.putExtra("return-data", true);
            //start the activity - we handle returning in onActivityResult
        getActivity().startActivityForResult(cropIntent, REQUEST_CROP);  
    }
    catch(ActivityNotFoundException anfe){
        //display an error message
        String errorMessage = "Your device doesn't support the crop action!";
        Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
        toast.show();
    }
	}
	public  void getAvatarImage(int type){
		// Case 0 keeps the camera's output URI for onActivityResult; case 1 starts the library
		// picker; any other value does nothing.
		switch (type) {
		case 0:
			imageUri = openCamera(getActivity());
			break;
		case 1:
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			getActivity().startActivityForResult(photoPickerIntent, REQUEST_FROM_LIBRARY );
			break;
		default:
			break;
		}
	}
	 public static  void openCrop(final Activity activity,final Uri srcUri) {
	        // The spinner is shown on the calling thread before the intent is built, and is
	        // dismissed once the crop activity has been started.
	        final ProgressDialog progress = waitProgress(activity);
	        execCrop(activity, srcUri, new cropListener() {
	            @Override
	            public void onReady(Intent intent) {
	                // Runs on execCrop's worker thread, not on the main thread.
	                activity.startActivityForResult(intent, REQUEST_CROP);
	                progress.dismiss();
	            }
	        });
	    }
	    /**
	     * Builds the crop intent on a background thread and hands it to the listener.
	     *
	     * @param activity the activity used to read the source image
	     * @param srcUri URI of the source image
	     * @param listener receives the ready crop intent on the background thread
	     */
	    private static  void execCrop(final Activity activity,final Uri srcUri,final cropListener listener) {
	        // Decoding and inserting the image into MediaStore happen off the calling thread.
	        Thread thread = new Thread(new Runnable() {
	            @Override
	            public void run() {
	                final File file = new File(srcUri.getPath());
	                final Uri orientationUri = getTempUri("orientation_");
	                final File orientationFile = new File(orientationUri.getPath());
	                Uri cropSourceUri = srcUri;
	                // A source URI with an authority is decoded and re-inserted into MediaStore,
	                // and the crop is given the new content URI. A URI without an authority, or one
	                // that cannot be opened, gives null here, and the crop is given the source URI.
	                String path = getImageUrlWithAuthority(activity, cropSourceUri);
	                if (path != null) {
	                    cropSourceUri = Uri.parse(path);
	                }

	                final Uri destUri = getTempUri("trimming_");
	                // Kept in a static field so onActivityResult can find the output when the crop
	                // returns no data URI. Each crop overwrites it.
	                cropUri = destUri;
	                final Intent intent = new Intent();
	                intent.setAction("com.android.camera.action.CROP");
	                intent.setData(cropSourceUri);
	                // Asks for a 640 by 640 square crop, scaled and written as JPEG to destUri.
	                intent.putExtra("outputX", 640);// 切り抜きサイズ
	                intent.putExtra("outputY", 640);
	                intent.putExtra("aspectX", 1);// アスペクト
	                intent.putExtra("aspectY", 1);
	                intent.putExtra("scale", true);
	                intent.putExtra("setWallpaper", false);
	                intent.putExtra("noFaceDetection", false);
	                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.name());
	                intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
	                listener.onReady(intent);
	            }
	        });
	        thread.start();
	    }
	    public static  String getImageUrlWithAuthority(Context context, Uri uri) {
	        InputStream is = null;
	        // Only URIs with an authority are read through the content resolver; any other URI
	        // returns null.
	        if (uri.getAuthority() != null) {

	            try {
	                is = context.getContentResolver().openInputStream(uri);
	                Bitmap bmp = BitmapFactory.decodeStream(is);
	                // Returns the string form of the new MediaStore URI holding the decoded copy.
	                return writeToTempImageAndGetPathUri(context, bmp).toString();
	            } catch (FileNotFoundException e) {
	                // A source that cannot be opened is logged and falls through to return null.
	                e.printStackTrace();
	            } finally {
	                try {
	                    if (is != null) {
	                        is.close();
	                    }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	            return null;
	        }
	        return null;
	    }

	    public static  Uri writeToTempImageAndGetPathUri(Context inContext,Bitmap inImage) {
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        // Compresses the bitmap at JPEG quality 100 into an in-memory buffer.
	        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	        // Inserts the bitmap into MediaStore images with the title "Title" and returns the URI
	        // string the insert reports.
	        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
	        return Uri.parse(path);
	    }

	    public static  Uri getTempUri(String tag) {
	        // A null tag becomes an empty prefix, so the name is just the millis and ".jpeg".
	        if (tag == null) {
	            tag = "";
	        }
	        // Temporary files go in a logo_temp folder under the public DCIM directory, which is
	        // created when it is not already a directory.
	        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
	        File file = new File(dir,"logo_temp");
	        if (!file.isDirectory()) {
	            file.mkdirs();
	        }
	        // The name is the tag, then System.currentTimeMillis(), then ".jpeg", for example
	        // "camera_" followed by the current millis.
	        file = new File(file,tag + System.currentTimeMillis() + ".jpeg");
	        return Uri.fromFile(file);
	    }

	    private static ProgressDialog waitProgress(Context context) {
	        // The spinner is shown at once; the caller owns it and must dismiss it.
	        ProgressDialog progress = new ProgressDialog(context);
	        progress.setMessage("Đợi một chút");
	        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progress.show();
	        return progress;
	    }
	    public static  Uri openCamera(Activity activity) {

	        Uri imageUri = null;
	        try {
	            // Passing EXTRA_OUTPUT makes the camera write the full image to this file, which
	            // is why the caller keeps the returned URI.
	            imageUri = getTempUri("camera_");
	            Intent intent = new Intent();
	            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	            intent.addCategory(Intent.CATEGORY_DEFAULT);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	        } catch (Exception e) {
	            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	            alertDialogBuilder.setMessage("Không thể chụp hình");
	            alertDialogBuilder.setPositiveButton(activity.getResources().getString(android.R.string.ok), null);
	            alertDialogBuilder.setCancelable(true);
	            alertDialogBuilder.show();
	        }
	        return imageUri;
	    }
	    interface cropListener {
	        void onReady(Intent intent);
	    }
	/**
	 * Registered with the parent activity in onActivityCreated; each callback is empty.
	 */
	private MainActivity.FragmentCallbackListener mCallbackListener = new MainActivity.FragmentCallbackListener() {

		@Override
		public void onSuccessLogin() {
			
		}

		@Override
		public void onFailureLogin() {
			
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

		@Override
		public void onReceiveDriving(boolean isDriving) {

		}

		@Override
		public void onResultUpdateYouTube() {

			
		}

	};
	 /**
	  * Loads an avatar from the server and puts it on the given button.
	  */
	 private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	        ImageButton bmImage;

	        public DownloadImageTask(ImageButton bmImage) {
	            this.bmImage = bmImage;
	        }

	        @Override
	        protected Bitmap doInBackground(String... urls) {
	            // The thumbnail value is a path relative to a fixed server base address.
	            String urldisplay = "http://karaoke-server.example/"+urls[0];
	            
	            Bitmap bitmap = null;
	            // try-with-resources closes the stream even when decoding fails.
	            try (InputStream in = new URL(urldisplay).openStream()) {
	                bitmap = BitmapFactory.decodeStream(in);
	            } catch (Exception e) {
	                Log.e("Error", String.valueOf(e.getMessage()));
	                e.printStackTrace();
	            }
	            return bitmap;
	        }

	        protected void onPostExecute(Bitmap result) {
	        	// Skips the update when the fragment has been detached, and keeps the current
	        	// image when the download failed.
	        	if(getActivity()==null) return;
	        	if(result!=null)
	            bmImage.setImageBitmap(result);
	        }
	  }
	/**
	 * Gson fills these fields from JSON keys of the same names; keys the reply lacks leave a field
	 * null. The fan fields are ';'-separated strings.
	 */
	class UserProfile{
		public String user_id;
		public String user_nicename;
		public String user_url;
		public String user_email;
		public String description;
		public String last_name;
		public String first_name;
		public String thumbnail;
		public String fanlist;
		public String fan_of;
		public String fanlist_name;
		public String fan_of_name;
	}
	private KaraokeServerManager.ServerRequestListener listener = new KaraokeServerManager.ServerRequestListener() {

		@Override
		public void onFinish(String action, String result) {

			// Replies that arrive after the fragment has left its activity are dropped.
			if(getActivity()==null) return;
			
			// The prefix test ignores case; a reply shorter than five characters never matches and
			// goes to the parse branch.
			if (result.regionMatches(true, 0, "ERROR", 0, 5)) {
				Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
			} else {
				try {
					// Turns each char back into its ISO-8859-1 byte and decodes those bytes as
					// UTF-8, which restores text whose UTF-8 bytes were read as Latin-1.
					result = new String(result.getBytes("ISO-8859-1"), "UTF-8");
					
					Gson objectGson = new Gson();
					// Every non-error reply, whatever its action, is parsed as a profile;
					// malformed JSON goes to the catch blocks below.
					UserProfile user = objectGson.fromJson(result,UserProfile.class);

					if (user != null) {
						
						// Only a password change also shows a success toast; every action then
						// refreshes the view from the returned profile.
						if(action.equalsIgnoreCase("TASK_CHANGE_PASS"))
						{
							Toast.makeText(getContext(), "Đổi mật khẩu thành công", Toast.LENGTH_LONG).show();
						}
		
						userProfile = user;
						mEditFullName.setText(user.first_name);
						mTextDescription.setText(user.description);
						if(user.fanlist!=null){
							// The count is the number of pieces minus one, because the first piece
							// is not a fan. For example "a;5;9" splits into 3 pieces, giving 2.
							// split drops trailing empty pieces.
							int fannum = user.fanlist.split(";").length-1;
							mTextFanNumber.setText(String.valueOf(fannum));
						}
						mTextURL.setText(user.user_url);
						mTextEmail.setText(user.user_email);

						// Values of 8 characters or fewer are treated as having no thumbnail.
						if (user.thumbnail != null
								&& user.thumbnail.length() > 8) {
							DownloadImageTask task = new DownloadImageTask(mBtnUserPhoto);
							// On API 11 and later the download runs on the thread pool, so it is
							// not queued behind other tasks on the serial executor.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, user.thumbnail);
								
							} else {
								task.execute(user.thumbnail);
							}
							
						}
						
						if (user.fanlist != null) {
							fanlist_id = user.fanlist.split(";");
							// fanlist_name is split on its own and must have the same number of
							// pieces as fanlist, or the dialog rows and ids drift apart.
							fanlist_name = user.fanlist_name.split(";");
							if (fanlist_id.length > 1) {
								// Drops the first piece, so "a;5;9" becomes ids 5 and 9. With a
								// single piece there are no fans, and both arrays become null.
								fanlist_id = Arrays.copyOfRange(fanlist_id, 1, fanlist_id.length);
								fanlist_name = Arrays.copyOfRange(fanlist_name, 1, fanlist_name.length);
							}else{
								fanlist_id=null;
								fanlist_name=null;
							}

							if (fanlist_id != null && fanlist_id.length!=0) {
								// The label reflects whether the login user is already a fan,
								// matching the toggle in fanRegisterListener.
								if (Arrays.asList(fanlist_id).contains(
										mPref.getLoginUser())) {
									mBtnFanRegister.setText("Hủy Fan");
								} else {
									mBtnFanRegister.setText("Đăng ký Fan");
								}
							} else {
								mBtnFanRegister.setText("Đăng ký Fan");
							}
						}
						
						// The followed list is parsed the same way: drop the first piece, and null
						// when only one piece is left.
						if (user.fan_of != null) {
							fan_of_id = user.fan_of.split(";");
							fan_of_name = user.fan_of_name.split(";");
							if (fan_of_id.length > 1) {

								fan_of_id = Arrays.copyOfRange(fan_of_id, 1,
										fan_of_id.length);
								fan_of_name = Arrays.copyOfRange(fan_of_name, 1,
										fan_of_name.length);
							}else{
								fan_of_id=null;
								fan_of_name=null;
							}
						}
					}
				
				} catch (UnsupportedEncodingException e) {
					// Encoding and JSON errors are only printed, and the views keep their previous
					// values.
					e.printStackTrace();
				}catch (JsonIOException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}

	};
}
