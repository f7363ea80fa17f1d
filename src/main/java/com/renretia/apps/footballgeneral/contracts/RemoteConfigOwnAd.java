/*
 * Shows one self-promotion ad whose content comes from Firebase Remote Config as JSON, keyed by
 * the tournament prefix string. add reads and checks the config, then picks one of two views: a
 * "remove ads" banner that opens PurchaseActivity, or an app banner that links to a Google Play
 * URL. Each view is inflated and appended to the given parent. Any failure just leaves the parent
 * without the ad.
 */
package com.renretia.apps.footballgeneral.contracts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.PurchaseActivity;
import com.renretia.apps.footballgeneral.R;
import com.renretia.apps.footballgeneral.RobotoTextView;
import com.renretia.apps.footballgeneral.Utils;

public class RemoteConfigOwnAd
{
	/**
	 * Gson fills these four final fields from the JSON keys use, icon, text and url.
	 */
	private final boolean use;
	private final String icon;
	private final String text;
	private final String url;
	
	public RemoteConfigOwnAd(boolean use, String icon, String text, String url)
	{
		this.use = use;
		this.icon = icon;
		this.text = text;
		this.url = url;
	}
	
	public static void add(final Activity activity, ViewGroup parentView)
	{
		try
		{
			// Pro users never get an ad view added.
			if (Globals.IsPro)
				return;
			
			final RemoteConfigOwnAd ownAd = getOwnAd(activity);
			
			// All three strings must be non-empty, even for the remove-ads case, which itself uses
			// none of them.
			if (ownAd == null ||
					ownAd.icon == null || ownAd.text == null || ownAd.url == null ||
					ownAd.icon.isEmpty() || ownAd.text.isEmpty() || ownAd.url.isEmpty())
				return;
			
			// 'use' == false is a special case: with the text "RemoveAds" the remove ads ad is shown.
			if (ownAd.use == false && ownAd.text.equalsIgnoreCase("RemoveAds"))
			{				
				addRemoveAdsAd(activity, parentView);
			}
			// Otherwise the ad points to an app on Google Play.
			else if (ownAd.use)
			{			
				addGooglePlayAppAd(activity, ownAd, parentView);			
			}
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
	}
	
	private static void addRemoveAdsAd(final Activity activity, ViewGroup parentView)
	{
		try
		{
			// Without billing the purchase screen cannot sell anything, so the banner is skipped.
			if (!Globals.InAppBillingAvailable)
				return;
			
			LayoutInflater layoutInflater = activity.getLayoutInflater();
			
			View adView = layoutInflater.inflate(R.layout.remove_ads_ad, parentView, false);
				
			RobotoTextView textView = adView.findViewById(R.id.tvText);
			
			textView.setText(activity.getString(R.string.remove_ads_score_notification) + " + " + activity.getString(R.string.remove_ads_widget));
			
			// PurchaseActivity.REQUEST_CODE is the one by which the result from PurchaseActivity comes back.
			adView.setOnClickListener((view) -> activity.startActivityForResult(
				new Intent(activity, PurchaseActivity.class), 
				PurchaseActivity.REQUEST_CODE));
			
			parentView.addView(adView);		
		}
		catch (Exception ex)
		{			
		}
	}
	
	private static void addGooglePlayAppAd(final Activity activity, RemoteConfigOwnAd ownAd, ViewGroup parentView)
	{
		try
		{
			// For example, "…details?id=com.example.app&hl=en" gives "com.example.app". A URL
			// without "id=" gives "" and stops here.
			String packageName = Utils.getPackageNameFromUrl(ownAd.url);
			
			if (packageName.isEmpty())
				return;
			
			// If the App to advertise is installed, dont show it.
			if (Utils.isPackageInstalled(activity, packageName))
				return;
			
			LayoutInflater layoutInflater = activity.getLayoutInflater();				
			View adView = layoutInflater.inflate(R.layout.own_ad, parentView, false);	
			
			AppCompatImageView imageView = adView.findViewById(R.id.ivIcon);
			// Picasso loads the icon asynchronously, so the view is added before the image
			// arrives.
			Picasso.get().load(ownAd.icon).into(imageView);
			
			TextView textView = adView.findViewById(R.id.tvText);
			textView.setText(ownAd.text);
			
			adView.setOnClickListener((view) -> 
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(ownAd.url));
				activity.startActivity(intent);
			});
			
			parentView.addView(adView);	
		}
		catch (Exception ex)
		{
			
		}
	}	

	private static RemoteConfigOwnAd getOwnAd(Activity activity)
	{
		try
		{
			FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			
			// The key depends on the tournament build, so each app variant reads its own config
			// entry.
			String key = "OwnAd_" +  activity.getString(R.string.tournamentPrefix);
			
			String value = firebaseRemoteConfig.getString(key);
			
			Gson gson = new Gson();
			// An unparsable value is caught below and returned as null. add then checks for null
			// along with the empty fields.
			return gson.fromJson(value, new TypeToken<RemoteConfigOwnAd>(){}.getType());
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
