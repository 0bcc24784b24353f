/*
 * Holds app-wide static state and small helpers. This covers the current playlist, repeat-mode
 * codes, visualizer choices, the skin folder, preference accessors for the skin image path and the
 * shake toggle, and duration formatting. Each preference accessor falls back to the application
 * context when given null. All of them use the "music_pref" file.
 */
package com.seldatra.aresmp3musicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.util.ArrayList;

public class Constant
{
	/**
	 * -1 is the initial value before any playlist id is stored.
	 */
	public static int playlistID = -1;
	public static ArrayList<SongModel> PLAY_LIST = new ArrayList<SongModel>();
	/**
	 * Repeat-mode codes; repeateActiveState starts at LISTCYCLE (3).
	 */
	static int SINGLECYCLE = 0;
	static int ORDER = 1;
	static int SHUFFLE = 2;
	static int LISTCYCLE = 3;
	static int repeateActiveState = Constant.LISTCYCLE;
	public static int visulaizerPosition = 3;

	public static String[] visualizeList = { "Bar", "Circle", "Circle and Bar",
			"Line", "All", "Clear All" };
	
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	public static String SKIN_BG_PATH = Environment.getExternalStorageDirectory().toString()+"/.skin/";

	public static  boolean isSDAvailable()
	{
		Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		return isSDPresent;
	}
	
	public static void setSkinPathToPref(Context ctx,String path)
	{
		ctx=(ctx==null)?MyApplication.getAppContext():ctx;		
		SharedPreferences pref= ctx.getSharedPreferences("music_pref", 0);
		SharedPreferences.Editor edit= pref.edit();
		edit.putString("skinPath", path);
		edit.commit();
	}
	public static String getSkinPathToPref(Context ctx)
	{
		ctx=(ctx==null)?MyApplication.getAppContext():ctx;
		SharedPreferences pref= ctx.getSharedPreferences("music_pref", 0);
		// Returns null when no skin was ever saved; callers treat both null and "" as no skin.
		return pref.getString("skinPath", null);
	}
	public static void setShakeOnOff(Context ctx,Boolean shake)
	{
		ctx=(ctx==null)?MyApplication.getAppContext():ctx;		
		SharedPreferences pref= ctx.getSharedPreferences("music_pref", 0);
		SharedPreferences.Editor edit= pref.edit();
		edit.putBoolean("shake", shake);
		edit.commit();
	}
	public static boolean getShakeOnOff(Context ctx)
	{
		ctx=(ctx==null)?MyApplication.getAppContext():ctx;		
		SharedPreferences pref= ctx.getSharedPreferences("music_pref", 0);
		return pref.getBoolean("shake", false);
	}


	/**
	 * Integer division drops leftover milliseconds. For example, 3,725,000 ms gives 3725 s, then
	 * s=5, m=2, h=1, which formats as "1:02:05". 65,000 ms has h=0 and gives "01:05". Hours wrap
	 * at 24.
	 */
	static String getTotleDuration(int miliSeconds)
	{
		long seconds = miliSeconds/ 1000;
		long s = seconds % 60;
		long m = (seconds / 60) % 60;
		long h = (seconds / (60 * 60)) % 24;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format(
				"%02d:%02d", m, s);
	}

}
