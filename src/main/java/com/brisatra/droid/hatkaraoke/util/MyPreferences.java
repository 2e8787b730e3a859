/*
 * Typed wrapper around one private SharedPreferences file. Getters read straight from the file,
 * each with its own default. Setters write only into the editor created by edit(), so callers must
 * call edit(), then the setters, then commit(). commit writes synchronously and drops the editor,
 * and a setter called with no open editor has nothing to write into.
 */
package com.brisatra.droid.hatkaraoke.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {
	public static final String PREFERENCES_NAME = "MY_PREFERENCES";
	private static final String KEY_USER_POLICY_DISP_SETTING = "KEY_USER_POLICY_DISP_SETTING";
	private static final String KEY_FIRST_TIME_USING = "KEY_FIRST_TIME_USING";
	private static final String KEY_CATEGORY_LIST = "KEY_CATEGORY_LIST";
	private static final String KEY_ARTIST_LIST = "KEY_ARTIST_LIST";
	private static final String KEY_VERSION_NAME = "KEY_VERSION_NAME";
	private static final String KEY_UPDATE_INFO = "KEY_UPDATE_INFO";
	private static final String KEY_UPDATE_CATEGORY = "KEY_UPDATE_CATEGORY";
	private static final String KEY_UPDATE_INFO_VER = "KEY_UPDATE_INFO_VER";
	private static final String KEY_SERVER_LOAD = "KEY_SERVER_LOAD";
	private static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
	private static final String KEY_UPDATE_ARTIST = "KEY_UPDATE_ARTIST";
	
	private static final String KEY_LOGIN_USER_ID = "LOGIN_USER_ID";

	private SharedPreferences mPreferences;
	/**
	 * Null except between edit() and commit().
	 */
	private SharedPreferences.Editor mEditor;

	public MyPreferences(Context context) {
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public void edit() {
		// Each call starts a fresh editor, so changes made on an earlier one that was never
		// committed are left behind.
		mEditor = mPreferences.edit();
	}

	public void commit() {
		mEditor.commit();
		mEditor = null;
	}

	public boolean isUserPolicyDispSetting() {
		// Defaults to true, so this reads true until false has been committed.
		return mPreferences.getBoolean(KEY_USER_POLICY_DISP_SETTING, true);
	}

	public void putUserPolicyDispSetting(boolean isDispSetting) {
		mEditor.putBoolean(KEY_USER_POLICY_DISP_SETTING, isDispSetting);
	}

	public boolean isVersionNameUpdated(final String versionName) {
		// True when the given name differs from the stored one: with "a" stored, passing "b" gives
		// true and passing "a" gives false.
		return !StringUtil.isEquals(versionName, getVersionName());
	}

	public void putVersionName(String versionName) {
		mEditor.putString(KEY_VERSION_NAME, versionName);
	}

	public String getVersionName() {
		return mPreferences.getString(KEY_VERSION_NAME, null);
	}

	public boolean getCompressType() {
		// Stored under a literal key rather than one of the constants above, with false as the
		// default.
		return mPreferences.getBoolean("RecordCompress", false);
	}

	public void setCompressType(boolean isCompress) {
		mEditor.putBoolean("RecordCompress", isCompress);
	}

	public String getLoginUser() {
		// Returns "-1" when no user id has been stored.
		return mPreferences.getString(KEY_LOGIN_USER_ID, "-1");
	}

	public void setLoginUser(String user_id) {
		mEditor.putString(KEY_LOGIN_USER_ID, user_id);
	}

	public boolean getFirstTime()
	{
		// Reads true until setFirstTime has been committed. This class offers no way to store true
		// again.
		return mPreferences.getBoolean(KEY_FIRST_TIME_USING, true);
	}

	public void setFirstTime()
	{
		mEditor.putBoolean(KEY_FIRST_TIME_USING, false);
	}

	public String getCategory() {
		// The string getters here return "ERROR" when nothing is stored, so callers test for that
		// value rather than null.
		return mPreferences.getString(KEY_CATEGORY_LIST, "ERROR");
	}

	public void setCategory(String categorylist) {
		mEditor.putString(KEY_CATEGORY_LIST, categorylist);
	}

	public String getArtist() {
		return mPreferences.getString(KEY_ARTIST_LIST, "ERROR");
	}

	public void setArtist(String artistlist) {
		mEditor.putString(KEY_ARTIST_LIST, artistlist);
	}

	public String getUpdateInfo() {
		return mPreferences.getString(KEY_UPDATE_INFO, "ERROR");
	}
	
	public void setUpdateInfo(String updateInfo) {
		mEditor.putString(KEY_UPDATE_INFO, updateInfo);
	}

	public int getUpdateCat() {
		// The int getters here default to 0 when the key is absent.
		return mPreferences.getInt(KEY_UPDATE_CATEGORY, 0);
	}
	
	public void setUpdateCat(int updateCat) {
		mEditor.putInt(KEY_UPDATE_CATEGORY, updateCat);
	}

	public int getUpdateInfoVer() {
		return mPreferences.getInt(KEY_UPDATE_INFO_VER, 0);
	}
	
	public void setUpdateInfoVer(int updateInfoVer) {
		mEditor.putInt(KEY_UPDATE_INFO_VER, updateInfoVer);
	}
	
	public int getServerLoad() {
		return mPreferences.getInt(KEY_SERVER_LOAD, 0);
	}
	
	public void setServerLoad(int serverLoad) {
		mEditor.putInt(KEY_SERVER_LOAD, serverLoad);
	}
	
	
	public int getVersionCode() {
		return mPreferences.getInt(KEY_VERSION_CODE, 0);
	}
	
	public void setVersionCode(int versionCode) {
		mEditor.putInt(KEY_VERSION_CODE, versionCode);
	}
	
	public boolean getUpdateArtist() {
		// Defaults to false until a value has been committed.
		return mPreferences.getBoolean(KEY_UPDATE_ARTIST, false);
	}
	
	public void setUpdateArtist(boolean updateArtist) {
		mEditor.putBoolean(KEY_UPDATE_ARTIST, updateArtist);
	}
}
