/*
 * Holds app-wide settings plus the current user's and session's values in one shared instance,
 * which other business classes read and write through public fields. SetApplication must come
 * first: it hands the Application to the network checker and loads saved values from the private
 * "settings" preferences. Each Save method writes a fixed subset of fields back to that file with
 * commit. SaveVer, SaveNewsRequest and the path helpers dereference mApp, while SaveLoginMobile
 * and SaveUserInfo quietly do nothing without it.
 */
package com.evmeria.ccb.business;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.evmeria.ccb.network.CMCheckNetwork;

import java.io.File;

public class CMGlobal {
	/**
	 * Created on first GetInstance call and reused for the life of the process.
	 */
	static private CMGlobal mGlobal = null;
	private Application mApp = null;
	/**
	 * Holds the latest version string reported by the server and is saved under "ver", whereas
	 * SYSTEM_VER stays fixed and is what update checks send and compare against.
	 */
	public String msVer="10";
	public final String SYSTEM_VER = "10";
	public String msOs = SYSTEM_VER;
	public String msServerUrl = "http://www.server.example";
	public String msApiUrl = "http://203.0.113.10:7201/investws/bsd/%s";
	public boolean mbCheckNews = false;
	public boolean mbDowning = false;
	public String msVerUrl = "";
	public String msAdsRequestTime = "";
	public String msNewsRequestTime = "";
	public String msContract = "";
	public String msManagerid = "";
	public String msManagerName = "";
	public String msNetName = "";
	public String msNetid = "";
	public String msUserNo = "";
	public String msId = "";
	public String msmobile = "";
	public String msname = "";
	public String mscard = "";
	public int	mnsex = 1;
	public String msloginmobile = "";
	
	public CMGlobal() {
	}
	static public CMGlobal GetInstance() {
		if (mGlobal == null) {
			mGlobal = new CMGlobal();
		}
		return mGlobal;
	}
	
	public void SetApplication(Application app) {
		mApp = app;
		CMCheckNetwork.GetInstance().SetApplication(app);
		Init();
	}
	
	private void Init() {
		// Server URL, API URL and version fall back to the field's current value, so a first
		// launch keeps the built-in defaults; user fields fall back to empty or sex 1.
		SharedPreferences settings = mApp.getSharedPreferences("settings", Context.MODE_PRIVATE);   
		msServerUrl = settings.getString("serverurl", msServerUrl);
		msApiUrl = settings.getString("apiurl", msApiUrl);
		msloginmobile = settings.getString("loginmobile", "");
		msmobile = settings.getString("mobile", "");
		msname = settings.getString("name", "");
		mscard = settings.getString("card", "");
		mnsex = settings.getInt("sex", 1);
		msVerUrl = settings.getString("verurl", "");
		msVer = settings.getString("ver", msVer);
		mbDowning = settings.getBoolean("downing", false);
		mbCheckNews = settings.getBoolean("checknews", false);
		msAdsRequestTime = settings.getString("adsrequesttime", "");
		msNewsRequestTime = settings.getString("newsrequesttime", "");
	}
	
	/**
	 * True once any version URL is stored, for example after login or an update check; an empty
	 * string means no update.
	 */
	public boolean HasNewVersion() {
		return msVerUrl.equals("") ? false : true;
	}
	
	/**
	 * Writes only the version URL, version and download flag; commit writes synchronously before
	 * returning.
	 */
	public void SaveVer() {
		SharedPreferences settings = mApp.getSharedPreferences("settings", Context.MODE_PRIVATE);   
		SharedPreferences.Editor editor = settings.edit();  
		editor.putString("verurl", msVerUrl);
		editor.putString("ver", msVer);
		editor.putBoolean("downing", mbDowning);
		editor.commit();
	}
	
	public void SaveNewsRequest() {
		SharedPreferences settings = mApp.getSharedPreferences("settings", Context.MODE_PRIVATE);   
		SharedPreferences.Editor editor = settings.edit();  
		editor.putString("adsrequesttime", msAdsRequestTime); 
		editor.putString("newsrequesttime", msNewsRequestTime);
		editor.putBoolean("checknews", mbCheckNews);
		editor.commit();
	}
	
	/**
	 * Subdirectories are emptied by recursion before the directory itself is deleted, because a
	 * directory must be empty to delete. A missing path does nothing and a plain file is deleted
	 * directly.
	 */
	public void DelDirFile(String spath) {
		File dir = new File(spath);
		if ((dir != null) && (dir.exists())) {
			if (dir.isDirectory()) {
				File[] files = dir.listFiles();
				for (File mf : files) {
					if (mf.isDirectory()) {
						DelDirFile(mf.getPath());
					}
					else {
						mf.delete();
					}
				}
			}
			dir.delete();
		}
	}
	
	/**
	 * The same number becomes both the login mobile and the contact mobile, in memory and on disk.
	 */
	public void SaveLoginMobile(String mobile) {
		if (mApp == null) {
			return;	
		}
		msloginmobile = mobile;
		msmobile = mobile;
		SharedPreferences settings = mApp.getSharedPreferences("settings", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("loginmobile", mobile);
		editor.putString("mobile", mobile);
		editor.commit();
	}
	
	/**
	 * Empty mobile, name or card leave the stored values untouched, but sex is always overwritten.
	 * For example ("", "abc", 2, "") changes only name and sex.
	 */
	public void SaveUserInfo(String mobile, String name, int nsex, String card) {
		if (mApp == null) {
			return;	
		}
		SharedPreferences settings = mApp.getSharedPreferences("settings", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();
		if (!mobile.equals("")) {
			msmobile = mobile;
			editor.putString("mobile", mobile);
		}
		if (!name.equals("")) {
			msname = name;
			editor.putString("name", name);
		}
		if (!card.equals("")) {
			mscard = card;
			editor.putString("card", card);
		}
		editor.putInt("sex", nsex);
		mnsex = nsex;
		editor.commit();
	}
	
	private String GetFilepath() {
		// Ends with a separator so callers can append a name directly.
		return mApp.getFilesDir().toString() + File.separator;
	}
	
	/**
	 * The folder is not created here, unlike in GetFileDownPath.
	 */
	public String GetPicDownPath() {
		String spath = GetFilepath();
		spath += "pic" + File.separator;
		return spath;
	}
	
	/**
	 * Creates the "Down" folder and any missing parents under external storage, then returns its
	 * path with a trailing separator.
	 */
	public String GetFileDownPath() {
		String spath = Environment.getExternalStorageDirectory()+File.separator + "Down" + File.separator;
		File dirfile = new File(spath);

		if (!dirfile.exists()) {
			dirfile.mkdirs();
		}
		spath = Environment.getExternalStorageDirectory()+File.separator + "Down" + File.separator;
		return spath;
	}

}
