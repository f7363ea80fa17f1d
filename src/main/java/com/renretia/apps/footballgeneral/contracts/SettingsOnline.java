package com.renretia.apps.footballgeneral.contracts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.renretia.apps.footballgeneral.GUICLELHelper;
import com.renretia.apps.footballgeneral.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings read online. The field names are the keys of the online data.
 */
public class SettingsOnline
{
	private List<Integer> mvvc;
	private List<Integer> mvpc;
	private List<Integer> mvvli;
	private List<Integer> mvpli;
	
	public List<Integer> getMvvc() {
		return mvvc;
	}
	
	public List<Integer> getMvpc() {
		return mvpc;
	}		
	
	public List<Integer> getMvvli() {
		return mvvli;
	}
	
	public List<Integer> getMvpli() {
		return mvpli;
	}
	
	/**
	 * Launch count for the rate the app prompt.
	 */
	public String z;
	
	/**
	 * Version code of the app these settings are meant for.
	 */
	private String sv;
	
	/**
	 * Switch for the box with 4 rules in the settings menu and the corresponding preference & code.
	 */
	private boolean fra = false;
	
	private boolean sa;
	
	
	/**
	 * Switch to decide if the user gets warned that he should update to a newer version.
	 */
	public String d = "0";
	
	/**
	 * Switch to decide if an interstitial ad should be displayed when the user is shifting the tabs.
	 */
	public String f = "0";
	
	/**
	 * Switch to decide if logos should be displayed close to team names.<br>
	 * Value 1 means show logos.<br>
	 */
	public String g = "0";
	
	/**
	 * Switch to exit the app on rooted phones.<br>
	 * Value 1 means exit rooted.<br>
	 */
	public String er;
	
	/**
	 * This is a list of mirror packages seperated by ','.
	 */
	public String mp;
	
	/**
	 * The mirror server to use. Set this to "" if it should get disabled.
	 */
	public String ms;
	
	/**
	 * If this is set online, the app will use this as the current CL round.<br>
	 */
	public String cl;
	
	/**
	 * If this is set online, the app will use this as the current EL round.<br>
	 */
	public String el;
	
	/**
	 * If this is set online, the app will use this as the current UECL round.<br>
	 */
	public String uecl;
	
	/**
	 * Returns if the 4 rules apply to this app.
	 */
	public boolean fourRulesApply()
	{
		return fra;
	}
	
	/** Determines if the app is allowed to ask for consent or not at startup. */
	public boolean shouldAskForConsent()
	{
		return sa;
	}
	
	/**
	 * True only when sv equals the installed versionCode as text; an unset sv gives false, but a
	 * failed package lookup gives true.
	 */
	public boolean settingsForAppVersionOk(Context context)
	{
		if (sv == null || sv.equals(""))
			return false;
		
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String currentVersionCode = String.valueOf(packageInfo.versionCode);			
			boolean isEqual = currentVersionCode.equals(sv);
			
			return isEqual;
		}
		catch (Exception ex)
		{
			Globals.log(ex);
			return true;
		}		
	}
	
	/**
	 * This func gets mp which is a string of packagenames separated by ','.
	 * @return empty list if mp is not set, null is not returned.
	 */
	public List<String> getMirrorPackages()
	{
		// Entries are not trimmed, so "a, b" yields "a" and " b"; empty entries in the middle are
		// kept.
		List<String> retVal = new ArrayList<String>();
		if (mp == null || mp.equals(""))
			return retVal;
		
		String[] packages = mp.split(",");
		for (int i = 0; i < packages.length; i++)
		{
			retVal.add(packages[i]);
		}
		return retVal;
	}
	
	public boolean useMirrorServer()
	{
		return !getMirrorServer().equals("");
	}
	
	public String getMirrorServer()
	{
		if (ms == null || ms.equals(""))
			return "";
		
		return ms;
	}
	
	/**
	 * Returns the spinner index of the round set online, else the stored preference.
	 * @param context
	 * @return 0 if the round set online is not found.
	 */
	public int getCurrentRoundCL(Context context)
	{
		if (cl == null || cl.equals(""))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			String currentRound = prefs.getString("CURRENT_ROUND_CL", "0");
			
			// Throws NumberFormatException if the stored value is not an integer.
			return Integer.valueOf(currentRound);
		}
		else
		{
			// The online round must match a spinner extra exactly; no match falls back to index 0,
			// not to the stored preference.
			String[] extras = GUICLELHelper.getSpinnerExtrasCL();
			for (int i = 0; i < extras.length; i++)
			{
				if (extras[i].equals(cl))
					return i;
			}
			return 0;
		}
	}
	
	/**
	 * Returns the spinner index of the round set online, else the stored preference.
	 * @param context
	 * @return 0 if the round set online is not found.
	 */
	public int getCurrentRoundEL(Context context)
	{
		if (el == null || el.equals(""))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			String currentRound = prefs.getString("CURRENT_ROUND_EL", "0");
			
			return Integer.valueOf(currentRound);
		}
		else
		{
			String[] extras = GUICLELHelper.getSpinnerExtrasEL();
			for (int i = 0; i < extras.length; i++)
			{
				if (extras[i].equals(el))
					return i;
			}
			return 0;
		}
	}
	
	/**
	 * Returns the spinner index of the round set online, else the stored preference.
	 * @param context
	 * @return 0 if the round set online is not found.
	 */
	public int getCurrentRoundUECL(Context context)
	{
		if (uecl == null || uecl.equals(""))
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
			String currentRound = prefs.getString("CURRENT_ROUND_UECL", "0");
			
			return Integer.valueOf(currentRound);
		}
		else
		{
			String[] extras = GUICLELHelper.getSpinnerExtrasUECL();
			for (int i = 0; i < extras.length; i++)
			{
				if (extras[i].equals(uecl))
					return i;
			}
			return 0;
		}
	}
	
	public boolean showTeamLogos()
	{
		return g != null && g.equals("1");
	}	
	
	public boolean exitRooted()
	{
		return er != null && er.equals("1");
	}
	
	public void setShowLogo(boolean showLogo)
	{
		if(showLogo)
			g = "1";
		else 
			g = "0";
	}
	
	public boolean showInterstitialAdOnTabShift()
	{
		// Throws if f is set to null by the online data; unlike g it has no null check.
		return f.equals("1");
	}
	
	public boolean appTooOld()
	{
		return d.equals("1");
	}
	
	public int getRateTheAppLaunchCount()
	{
		try
		{
			// A missing or non-numeric z gives -1.
			return Integer.valueOf(z);
		}
		catch(Exception ex)
		{
			return -1;
		}
	}
}
