package com.renretia.apps.footballgeneral;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renretia.apps.footballgeneral.contracts.Live;
import com.renretia.apps.footballgeneral.contracts.PushAndroid;
import com.renretia.apps.footballgeneral.widget.LiveWidget;
import com.renretia.utils.Base64;

import java.io.DataOutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Random;

public class Notifier {
	/**
	 * Each constant's name is appended to the package name to form a channel id, for example
	 * package name plus "GOAL", so renaming a constant changes the channel id and orphans the
	 * channel the user already configured.
	 */
	private enum NOTIFICATION_CHANNEL_TYPE { LINEUP, STARTSTOP, GOAL, HALFTIME, CUP, CLEL, INTERNATIONAL, REDCARD }
	/**
	 * Tab numbers passed to the launched activity in the GOTO_LIVETAB_NO extra. International
	 * events reuse LIVETAB_CUP, so there is no separate tab value for them.
	 */
	private static final int LIVETAB_LIGA = 1;
	private static final int LIVETAB_CUP = 2;
	private static final int LIVETAB_CL = 3;
	private static final int LIVETAB_EL = 4;
	private static final int LIVETAB_UECL = 5;
	/**
	 * Synchronized because adds happen inside a runnable posted to the main looper while
	 * showNotification itself may run on the push-receiving thread. Entries are removed in both
	 * Picasso callbacks.
	 */
	private static final java.util.Set<Target> PENDING_TARGETS = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

	/**
	 * Entry point for a push. Both strings must be non-null or the message is silently dropped.
	 * Any exception from Notify is caught and logged, so a malformed message never reaches the
	 * caller.
	 */
	public static <T> void receiveMessageNew(Context context, Class<T> cls, String sType, String sText) {
		if (sType==null)
			return;
		if (sText==null)
			return;
		
		try {
			Globals.log("Notification: " + sType + " -> " + sText);
			// ACTIVE_TEAMS is passed down as the fallback favourites string when MY_FAVORITE has
			// never been stored (see isFavoriteTeam).
			String aid = PreferenceManager.getDefaultSharedPreferences(context).getString("ACTIVE_TEAMS", "");
			// Runs before Notify because Notify reads Globals.IsPro to decide whether scores are
			// appended to titles.
			InAppPurchaseHelper.setIsProBeforePush(context);
			Notify(context, sType, sText, aid, cls);
		} catch (Exception fgx) { Globals.log(fgx); }
	}

	/**
	 * Returns false only on O and later when the REDCARD channel is missing, or when the LINEUP
	 * channel is missing while Globals.UseSubsAndLineupOnOldPopup is set. Before O, and on any
	 * exception, it returns true.
	 */
	public static boolean notificationChannelExists(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (notificationManager.getNotificationChannel(context.getPackageName() + NOTIFICATION_CHANNEL_TYPE.REDCARD) == null)
					return false;
				
				if (Globals.UseSubsAndLineupOnOldPopup) {
					if (notificationManager.getNotificationChannel(context.getPackageName() + NOTIFICATION_CHANNEL_TYPE.LINEUP) == null)
						return false;
				}
			} catch (Exception ex2) {}
		}
		return true;
	}
	/**
	 * Creates the channel group and channels. The same ids are used by showNotificationFurther.
	 * Because everything shares one try block, an exception in any step skips every channel after
	 * it. Calling this again with an existing id keeps the user's own settings for that channel.
	 */
	public static void createChannels(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				String packageName = context.getPackageName();
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				notificationManager.createNotificationChannelGroup(new NotificationChannelGroup("group_liga", context.getString(R.string.txtPrefLiveNotifyTit)));

				String sGoals = context.getString(R.string.txtNotificationGoals).toLowerCase();
				// Normalises capitalisation of the localized label, for example "GOALS" becomes
				// "goals" and then "Goals".
				sGoals = sGoals.substring(0, 1).toUpperCase() + sGoals.substring(1);
				
				NotificationChannel notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.GOAL, sGoals, NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setGroup("group_liga");
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(notificationChannel);
				
				// Start and end of a match share one channel, labelled with both strings joined by
				// "/".
				notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.STARTSTOP,
						context.getString(R.string.txtNotificationStart) + "/" + context.getString(R.string.txtNotificationEnd), NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setGroup("group_liga");
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(notificationChannel);

				// Halftime start and halftime end share this channel. Its label comes from
				// statusId8, the same string Notify uses as the halftime-start title.
				notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.HALFTIME, context.getString(R.string.statusId8), NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setGroup("group_liga");
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(notificationChannel);				

				notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.REDCARD, context.getString(R.string.txtNotificationRedCard), NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.setGroup("group_liga");
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(notificationChannel);

				// LINEUP exists only when Globals.HasSettingForPushLineup is true. Without it, a
				// "1-lineup" event posted to the LINEUP channel id has no matching channel.
				if (Globals.HasSettingForPushLineup) {
					notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.LINEUP, context.getString(R.string.txtLiveLineupTitle), NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setGroup("group_liga");
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(notificationChannel);
				}

				// Cup, European and international channels are not put into group_liga, so they
				// show outside that group in system settings. Each one is created only if its
				// feature flag is on.
				if (Globals.UseCup) {
					notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.CUP, context.getString(R.string.txtCupMM), NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(notificationChannel);
				}
				
				if (Globals.UseEuro) {
					notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.CLEL, context.getString(R.string.txtUefa), NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(notificationChannel);
				}
				
				if (Globals.UseInternational) {
					notificationChannel = new NotificationChannel(packageName + NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, context.getString(R.string.txtInternational), NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
					notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
					notificationManager.createNotificationChannel(notificationChannel);
				}
			} catch (Exception e2x) {}
		}
	}
	
	/**
	 * Decides whether to call sentToWanida. With stored token "not-found" (never registered) it
	 * registers. A non-empty token different from the stored one also registers. Otherwise it
	 * registers only once more than 259200000 ms (3 × 86400000, three days) have passed since
	 * PUSH_LAST_TIME. Exceptions are swallowed.
	 */
	public static void registerPush(Context context, String sTeamIds, String sToken) {
		try {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String sStoredToken = sp.getString("PUSH_URL", "not-found");
			boolean bRegister = false;
			if (sStoredToken.equals("not-found"))
				bRegister = true;
			else if (sToken!=null && !sToken.isEmpty() && !sToken.equals(sStoredToken))
				bRegister = true;
			if (!bRegister) {
				long lLastPush = sp.getLong("PUSH_LAST_TIME", 0);
				// PUSH_LAST_TIME is stored with up to one day of random extra added, so
				// re-registration happens between three and four days after a successful send.
				// This spreads devices out rather than all re-registering at once.
				if ((System.currentTimeMillis()-lLastPush)>259200000L) //re-register after three days
					bRegister = true;
			}
			
			if (bRegister) {
				sentToWanida(context, sTeamIds);
			}
		} catch (Exception e){}
	}

	/**
	 * Passes an empty token, so only a first-time registration or the age check can trigger a
	 * send.
	 */
	public static void registerPush(Context context, String sTeamIds) {
		try {
			registerPush(context, sTeamIds, "");
		} catch (Exception e){}
	}
	
	/**
	 * Fetches the Firebase token asynchronously and posts the registration JSON on a separate
	 * thread. The preferences that throttle registerPush are written only after an HTTP 200, so a
	 * failed send leaves the old state in place and a later call retries.
	 */
	public static void sentToWanida(final Context context, final String sTeamIds) {
		try {
			// Channels are created here so they already exist when the first push after
			// registration is posted.
			createChannels(context);
			
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
				try {
					// Calling getResult on a failed task throws, and that exception is caught by
					// the surrounding try and logged. The null and isSuccessful checks cover the
					// remaining cases.
					if (task.getResult() == null)
						return;
		
					if (!task.isSuccessful())
						return;
		
					final String token = task.getResult();
					
					Globals.log("stw -> token received");
					if (token.isEmpty())
						return;
					
					// Network I/O cannot run on the main thread, which is where Task completion
					// listeners run by default, so the POST is moved to its own thread.
					new Thread(){
						public void run(){
							try{
								String sAppVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);		
								// The payload carries the app version code, the token, the team
								// ids, the push type flags from getPushType, the pro state, a
								// rooted flag, the language and the UTC offset.
								PushAndroid pushAndroid = new PushAndroid();
								pushAndroid.a = sAppVersion;
								pushAndroid.b = token;
								pushAndroid.c = sTeamIds;
								pushAndroid.d = getPushType(context);
								pushAndroid.f = String.valueOf(Globals.IsPro);
								pushAndroid.g = Globals.isDeviceRooted()?"1":"0";
								pushAndroid.setLanguage(Globals.getLanguage());
								pushAndroid.setTimeZone(Globals.getOffsetFromUTC());
								
								String sJson = new Gson().toJson(pushAndroid);
								
								URL url = new URL(Globals.serverUrl("https://footballapp.example/Android/AndroidPush.ashx?myCheck=withEuroANDddsePN"));
								HttpURLConnection connection = (HttpURLConnection) url.openConnection();
								try {
									// Only the connect timeout is set, so reading the response
									// code uses the connection's default read timeout.
									connection.setConnectTimeout(5000);
									connection.setRequestMethod("POST");
							        connection.setRequestProperty("Accept", "application/json");
							        connection.setRequestProperty("Content-type", "application/json");
									connection.setDoOutput(true);
									DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
									// writeBytes writes only the low byte of each char. The JSON
									// reaches the server unchanged only if it is ASCII.
									dos.writeBytes(sJson);
									dos.flush();
									dos.close();
									if (connection.getResponseCode()==HttpURLConnection.HTTP_OK) {
										SharedPreferences.Editor editor	= PreferenceManager.getDefaultSharedPreferences(context).edit();
										editor.putString("PUSH_APP_VERSION", sAppVersion);
										// Storing the token under PUSH_URL is what registerPush
										// later compares against to detect a changed token.
										editor.putString("PUSH_URL", token);
										Random random = new Random();
										long lCurrentRealTime = System.currentTimeMillis();
										lCurrentRealTime += random.nextInt(86400000);
										editor.putLong("PUSH_LAST_TIME", lCurrentRealTime);
										editor.commit();
									}
								} finally {
									// Runs even when writing or reading the response throws, so
									// the connection is released before the exception reaches the
									// outer catch.
									connection.disconnect();
								}
							} catch(Exception e){Globals.log(e);}
					   }
					}.start();
				} catch(Exception e){Globals.log(e);}
			});
		} catch(Exception e){}
	}
	
	/**
	 * Encodes the notification preferences as bit flags. LIVE_NOTIFY=1, CUP=2, EURO=4,
	 * START_END=8, HALFTIME=16. For example, everything on gives 31, and everything on except
	 * LIVE_NOTIFY gives 30. On O and later it always reports 31, because filtering there is left
	 * to the channels. It falls back to "1" on exception.
	 */
	private static String getPushType(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				return "31";

			int iRet = 0;
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY", true))
				iRet = 1;
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_CUP", true))
				iRet += 2;
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_EURO", true))
				iRet += 4;
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_START_END", true))
				iRet += 8;
			if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("LIVE_NOTIFY_HALFTIME", true))
				iRet += 16;
			
			return String.valueOf(iRet);
		} catch(Exception e){}
		return "1";
	}
	
	/**
	 * Rotating id stored in preferences: the stored value plus one, wrapping to 0 once it passes
	 * 1000. Stored 999 gives 1000, and stored 1000 gives 0. Ids therefore range over 0..1000, so
	 * after 1001 posts a new notification replaces an old one with the same id if that one is
	 * still shown. Any error returns 0.
	 */
	private static int getNewNotificationId(Context context) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			int iNotificationId = sharedPreferences.getInt("NOTIFICATION_ID", 0);
			iNotificationId++;
			if (iNotificationId>1000)
				iNotificationId = 0;
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("NOTIFICATION_ID", iNotificationId);
			// commit is synchronous, so two notifications in quick succession on one thread see
			// increasing ids.
			editor.commit();
			return iNotificationId;
			} catch(Exception e){}
		return 0;
	}
	
	/**
	 * Builds the common part of the notification and finishes it through showNotificationFurther,
	 * either directly or after the logo load. showOrderActions selects the action buttons added
	 * later. sTeamlogoId and sUrlOwnad must be non-null, with "" meaning "absent". A null would
	 * throw and be caught here, and no notification would be shown.
	 */
	private static void showNotification(Context context, Class<?> cls, int drawableId, String title, String text, int gotoLiveTabNo, String sTeamlogoId, String sUrlOwnad, NOTIFICATION_CHANNEL_TYPE notificationChannelType, int showOrderActions) {
		try {
			int notificationId = getNewNotificationId(context);

			Intent notificationIntent = new Intent(context, cls);
	        Bundle bundle = new Bundle();
	        bundle.putBoolean("FROM_NOTIFICATION", true);
	        bundle.putInt("GOTO_LIVETAB_NO", gotoLiveTabNo);
	        // The flag is set when the notification is built, not when it is tapped.
	        if (gotoLiveTabNo==LIVETAB_LIGA)
	        	Globals.PendingStandingsPullLiga = true;
	        if (!sUrlOwnad.equals(""))
	        	bundle.putString("URL_OWNAD", sUrlOwnad);
	        notificationIntent.putExtras(bundle);
	        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
			// The notification id is used as the request code so that each notification gets its
			// own PendingIntent. With a shared request code, matching intents would reuse the
			// first PendingIntent and its extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
			
			String channelId = context.getPackageName();
			// The channel id given here is only the bare package name. On O and later,
			// showNotificationFurther replaces it with the typed channel id before posting.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
			builder.setSmallIcon(drawableId)
		    	.setContentIntent(contentIntent)
		    	.setWhen(System.currentTimeMillis())
		    	.setAutoCancel(true)
		    	.setContentTitle(title)
		    	.extend(wearableExtender);
			builder.setAllowSystemGeneratedContextualActions(false);

			builder.setContentText(text);

			if (!sTeamlogoId.equals("")) {
		        // The value passed in as the logo id, which Notify fills from the goal-category
		        // field, becomes the file name of the PNG. The builder is captured by the
		        // callbacks and finished later.
		        String sUrl = Globals.serverUrl("http://fi.footballapp.example/teamlogodarktheme/") + sTeamlogoId + ".png";

		        // Picasso holds Targets weakly, so the target is kept in PENDING_TARGETS until loading ends.
		        Target target = new Target() {
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
					}
					@Override
					public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {
						PENDING_TARGETS.remove(this);
						try {
							showNotificationFurther(context, notificationChannelType, showOrderActions, bmp, builder, channelId, notificationId);
						} catch (Exception fgx) { Globals.log(fgx); }	        	
					}
					@Override
					public void onBitmapFailed(Exception e, Drawable errorDrawable) {
						PENDING_TARGETS.remove(this);
						// A failed load still posts the notification, just without a large icon.
						showNotificationFurther(context, notificationChannelType, showOrderActions, null, builder, channelId, notificationId);
					}
		        };
		        
		        // Picasso's into() must be called on the main thread. Posting here makes the whole
		        // logo path asynchronous, so showNotification returns before the notification is
		        // shown.
		        Handler handler = new Handler(Looper.getMainLooper());
		        handler.post(new Runnable() {
		            @Override
		            public void run() {
		            	try { 
		            		PENDING_TARGETS.add(target);
		            		Team.getPicasso(context).load(sUrl).into(target); 
		            	} catch (Exception e3) { 
		            		Globals.log(e3);
		            		// If the load cannot even start, the notification is posted right away
		            		// without a logo, so it is never lost.
		            		showNotificationFurther(context, notificationChannelType, showOrderActions, null, builder, channelId, notificationId);
		            	}
		            }
		        });			
			} else {
				showNotificationFurther(context, notificationChannelType, showOrderActions, null, builder, channelId, notificationId);        	
			}
		} catch (Exception fgx) { Globals.log(fgx); }
	}
	
	/**
	 * Finishes and posts the notification. On O and later it adds action buttons and sets the
	 * typed channel. Before O it applies sound and vibration from preferences, because there are
	 * no channels to hold those settings.
	 */
	private static void showNotificationFurther(Context context, NOTIFICATION_CHANNEL_TYPE notificationChannelType, int showOrderActions, Bitmap bmp, NotificationCompat.Builder builder, String channelId, int notificationId) { 
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			
			if (bmp != null)
				builder.setLargeIcon(bmp);
			// setShowWhen(false) hides the timestamp that was set with setWhen in
			// showNotification.
			builder.setShowWhen(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				builder.setColor(GUIGeneralHelper.getColorFromAttr(context, R.attr.myColorAccent));
				// showOrderActions: 0 adds no buttons, 1 adds only Settings, 2 adds Favorite teams
				// followed by Settings. The buttons are only added on O and later.
				if (showOrderActions>1) {
					Intent intent = new Intent(context.getApplicationContext(), FavoriteTeamsActivity.class);
					// The fixed negative request codes are shared by every notification. The
					// intents carry no extras, so reusing the same PendingIntent changes nothing.
					PendingIntent pendingIntent = PendingIntent.getActivity(context, -101, intent, PendingIntent.FLAG_IMMUTABLE);
					builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtPrefLiveMultiTit), pendingIntent));
				}
				if (showOrderActions>0) {
					Intent intent = new Intent(context.getApplicationContext(), SettingsActivity.class);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, -100, intent, PendingIntent.FLAG_IMMUTABLE);
					builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_preferences, context.getString(R.string.txtMenuSettings), pendingIntent));
				}
				
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Forms the same id createChannels used, for example package name plus "REDCARD".
				// If that channel was never created, the system does not show the notification.
				builder.setChannelId(channelId + notificationChannelType);
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
				builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
				notificationManager.notify(notificationId, builder.build());				
			} else {
				if (sharedPreferences.getBoolean("PLAY_SOUND", true)) {
					String ringTone = sharedPreferences.getString("RING_TONE", "");
					if (!ringTone.equals(""))
						builder.setSound(Uri.parse(ringTone));
				} else {
					builder.setSound(null); 
				}
				
				if (sharedPreferences.getBoolean("VIBRATE", true)) {
					// Per the platform pattern format, the first value is the delay before
					// vibrating: wait 300 ms, then vibrate 300 ms, without repeating.
					long[] pattern = new long[] { 300, 300 };
					builder.setVibrate(pattern);
				} else {
					builder.setVibrate(null);
				}
				builder.setPriority(NotificationCompat.PRIORITY_HIGH);
				builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
				builder.setVisibility(Notification.VISIBILITY_PUBLIC);
				NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
				// If the permission check does not report it as granted, the method returns
				// without posting, and nothing is logged.
				if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				notificationManagerCompat.notify(notificationId, builder.build());
			}
		} catch (Exception fgx) { Globals.log(fgx); }
	}

	/**
	 * Routes a push by its type string. The cache is patched before any filtering, so cached live
	 * data is updated even when the notification itself is suppressed. Any exception, for example
	 * from a missing field index, is logged and nothing further happens.
	 */
	private static <T> void Notify(Context context, String sNotificationType, String sNotificationText, String aid, Class<T> cls) {		
		try {
			Downloader downloader = new Downloader();
        	patchCacheFile(context, downloader, sNotificationType, sNotificationText);
        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //we'll have used user-specific notification settings inside NotificationChannel instead for 26+
        		if (!sharedPreferences.getBoolean("PREF_NOTIFICATIONS_TURNED_ON", true))
        			return;
        	}       	

	    	// The favourite maps are loaded lazily and kept in static fields.
	    	// InternationalExcludedMatches is not part of this check but is read later.
	    	if (NotificationFavorites.LigaExcludedMatches==null || NotificationFavorites.CupIncludedMatches==null || NotificationFavorites.EuroIncludedMatches==null)
	    		NotificationFavorites.loadNotificationFavorites(context);
	    	
	    	// For ownad the title and message come from the type string, split at indexes 1 and 2,
	    	// and the notification text is passed through as the URL_OWNAD extra.
	    	if (sNotificationType.startsWith("ownad") && sharedPreferences.getBoolean("LIVE_NOTIFY", true)) {
	    		String sSepText[] = sNotificationType.split("\u00a4");
	    		String sTitle = sSepText[1];
	    		String sMessage = sSepText[2];
	    		showNotification(context, cls, R.drawable.ic_soccer_ball, sTitle, sMessage, LIVETAB_LIGA, "", sNotificationText, NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
	    	}else if (sNotificationType.startsWith("custom") && sharedPreferences.getBoolean("LIVE_NOTIFY", true)) {
	    		String sSepText[] = sNotificationType.split("\u00a4");
	    		String sTitle = sSepText[1];
	    		String sMessage = sNotificationText;
	    		showNotification(context, cls, R.drawable.ic_soccer_ball, sTitle, sMessage, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.GOAL, 0);
	    	} else if (sNotificationType.equals("silent-live-live")) {
        		parseSilentLive(sNotificationText, "live", downloader, context);
	    	} else if (sNotificationType.equals("silent-live-cup")) {
        		parseSilentLive(sNotificationText, "cup", downloader, context);
	    	} else if (sNotificationType.equals("silent-live-cl")) {
        		parseSilentLive(sNotificationText, "eurocl", downloader, context);
	    	} else if (sNotificationType.equals("silent-live-el")) {
        		parseSilentLive(sNotificationText, "euroel", downloader, context);
	    	} else if (sNotificationType.equals("silent-live-uecl")) {
        		parseSilentLive(sNotificationText, "eurouecl", downloader, context);
	    	} else {        		
	    		// Match-status events. The text layout is team1 id, team2 id, match id, team1
	    		// name, team2 name, and for "ge" also the two scores. For example
	    		// "11¤22¤m5¤A¤B¤2¤1" ends with scores 2 and 1.
	    		if (sNotificationType.equals("gs") || sNotificationType.equals("ge") || sNotificationType.equals("hs") || sNotificationType.equals("he")) {
	    			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //we'll have used an user-specific notification Config instead
	    				if (!sharedPreferences.getBoolean("LIVE_NOTIFY", true))
	    					return;
	    			}
			    	// Checked on every Android version, and it also applies to "hs" and "he".
			    	// Turning start/end off therefore suppresses halftime notifications as well.
			    	if (!sharedPreferences.getBoolean("LIVE_NOTIFY_START_END", true))
						return;
					
			    	String sSepText[] = sNotificationText.split("\u00a4");
			    	String sTeam1Id = sSepText[0];
			    	String sTeam2Id = sSepText[1];
			    	String sMatchId = sSepText[2];
			    	String sTeam1 = sSepText[3];
			    	String sTeam2 = sSepText[4];
			    	// The locally known long name wins. The name sent in the message is only used
			    	// when the lookup returns "".
			    	String sTeamName1 = Team.getTeamLongNameNew(context, sTeam1Id);
			    	if (sTeamName1.isEmpty())
			    		sTeamName1 = sTeam1;
			    	String sTeamName2 = Team.getTeamLongNameNew(context, sTeam2Id);
			    	if (sTeamName2.isEmpty())
			    		sTeamName2 = sTeam2;
			    	
					// An explicit true in LigaExcludedMatches drops the match. An explicit false
					// is treated as a favourite inside isFavoriteTeam.
					if (NotificationFavorites.LigaExcludedMatches.containsKey(sMatchId) && NotificationFavorites.LigaExcludedMatches.get(sMatchId)==true)
						return;
					if (!isFavoriteTeam(context, aid, sTeam1Id, sTeam2Id, sMatchId))
						return;
	
			    	if (sNotificationType.equals("gs")) {//game start			    		
			    		String sBody = sTeamName1 + " - " + sTeamName2;
		    			showNotification(context, cls, R.drawable.whistle, (String)context.getText(R.string.txtNotificationStart), sBody, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
			    	} else if (sNotificationType.equals("ge")) {//game end
			    		String sTitle = (String)context.getText(R.string.txtNotificationEnd);
			    		if (Globals.IsPro)
			    			sTitle += "   " + sSepText[5] + " - " + sSepText[6];

			    		String sBody = sTeamName1 + " - " + sTeamName2;
		    			showNotification(context, cls, R.drawable.whistle, sTitle, sBody, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.STARTSTOP, 2);
			    	}
	
			    	if (sharedPreferences.getBoolean("LIVE_NOTIFY_HALFTIME", true)) {
			    		if (sNotificationType.equals("hs")) {//halftime start
				    		String sBody = sTeamName1 + " - " + sTeamName2;
			    			showNotification(context, cls, R.drawable.whistle, (String)context.getText(R.string.statusId8), sBody, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
				    	} else if (sNotificationType.equals("he")) {//halftime end
				    		String sBody = sTeamName1 + " - " + sTeamName2;
			    			showNotification(context, cls, R.drawable.whistle, (String)context.getText(R.string.statusId9), sBody, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.HALFTIME, 2);
			    		}
			    	}
		    		
					// The widget is refreshed after any status event that passed the filters, even
					// when halftime notifications are disabled.
					LiveWidget.performUpdate(context);
				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //we'll have used an user-specific notification Config instead
						if (sNotificationType.equals("lineup") && !sharedPreferences.getBoolean("LIVE_NOTIFY_LINEUP", true))
							return;
					}
			    	
			    	// Event layout: [0],[1] team ids (not used for "4"), [2],[3] scores, [4]
			    	// category, [5],[6] team names, [7] match id. Fields from [8] onward depend on
			    	// the category.
			    	String sSepText[] = sNotificationText.split("\u00a4");
			    	String sCategoryType = sSepText[4];
					String sTeam1 = sSepText[5];
					String sTeam2 = sSepText[6];
					String sMatchId = sSepText[7];
	
		        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //we'll have used an user-specific notification Config instead
		        		if (sCategoryType.equals("red-card") && !sharedPreferences.getBoolean("LIVE_NOTIFY_RED_CARD", true))
		        			return;
		        		if (sCategoryType.equals("second-yellow") && !sharedPreferences.getBoolean("LIVE_NOTIFY_RED_CARD", true))
		        			return;
		        	}
			    	
			    	boolean bLiga = false;
			    	// These categories are league events. They are filtered by LigaExcludedMatches
			    	// and favourite teams, and they need LIVE_NOTIFY to be shown.
			    	if (sCategoryType.equals("1") || sCategoryType.equals("1-lineup") || sCategoryType.equals("red-card") || sCategoryType.equals("second-yellow") || sCategoryType.equals("missed-penalty"))
			    		bLiga = true;
			    	
			    	String sTeam1Id = "";
			    	String sTeam2Id = "";
			    	String sGoalCategory= "";
			    	int iGoalType = 0; //0:scored, 1:cancelled
			    	if (bLiga) {
			    		if (NotificationFavorites.LigaExcludedMatches.containsKey(sMatchId) && NotificationFavorites.LigaExcludedMatches.get(sMatchId)==true)
			    			return;

			    		sTeam1Id = sSepText[0];
		    	    	sTeam2Id = sSepText[1];				
				    	
				    	if (!Team.getTeamLongNameNew(context, sTeam1Id).equals(""))
				    		sTeam1 = Team.getTeamLongNameNew(context, sTeam1Id);
				    	if (!Team.getTeamLongNameNew(context, sTeam2Id).equals(""))
				    		sTeam2 = Team.getTeamLongNameNew(context, sTeam2Id);
				    	
						if (!isFavoriteTeam(context, aid, sTeam1Id, sTeam2Id, sMatchId))
							return;

						// Fields after the match id: if [8] is "del", the goal was cancelled and
						// the category is at [9]. Otherwise [8] itself is the category. For
						// example, 10 parts ending "del¤X" give iGoalType 1 and category "X". 9
						// parts ending "X" give iGoalType 0 and category "X".
						if (sSepText.length>8 && sSepText[8].equals("del"))
							iGoalType = 1;
						if (sSepText.length>9) {
							sGoalCategory = sSepText[9];
						} else if (sSepText.length>8 && !sSepText[8].equals("del")) {
							sGoalCategory = sSepText[8];
						}
			    	} else if (sCategoryType.equals("2")) {
			    		Collection<String> aTeams = Team.getActiveTeamIdsAsCollection(context);

						sTeam1Id = sSepText[0];
				    	sTeam2Id = sSepText[1];
				    	if (!Team.getTeamLongNameNew(context, sTeam1Id).equals(""))
				    		sTeam1 = Team.getTeamLongNameNew(context, sTeam1Id);
				    	if (!Team.getTeamLongNameNew(context, sTeam2Id).equals(""))
				    		sTeam2 = Team.getTeamLongNameNew(context, sTeam2Id);
				    	
				    	// Cup rule: an explicit false in CupIncludedMatches drops the match, and
				    	// an explicit true shows it regardless of teams. With no entry, at least
				    	// one team must be active and at least one must be marked favourite in
				    	// settings.
				    	if (NotificationFavorites.CupIncludedMatches.containsKey(sMatchId) && NotificationFavorites.CupIncludedMatches.get(sMatchId)==false)
				    		return;
						if (!NotificationFavorites.CupIncludedMatches.containsKey(sMatchId) && !aTeams.contains(sTeam1Id) && !aTeams.contains(sTeam2Id))
							return;
				    	
				    	Map<String, Boolean> mapFavTeams = NotificationFavorites.getFavoriteTeamsFromSettings(context);
				    	boolean bTeam1Fav = mapFavTeams.get(sTeam1Id)==null?false:mapFavTeams.get(sTeam1Id).booleanValue();
						boolean bTeam2Fav = mapFavTeams.get(sTeam2Id)==null?false:mapFavTeams.get(sTeam2Id).booleanValue();	
						if (!NotificationFavorites.CupIncludedMatches.containsKey(sMatchId) && !bTeam1Fav && !bTeam2Fav)
							return;
						
						if (sSepText.length>8 && sSepText[8].equals("del"))
							iGoalType = 1;
						if (sSepText.length>9) {
							sGoalCategory = sSepText[9];
						} else if (sSepText.length>8 && !sSepText[8].equals("del")) {
							sGoalCategory = sSepText[8];
						}							
			    	} else if (sCategoryType.equals("4")) {
			    		Collection<String> aTeams = Team.getActiveTeamIdsAsCollection(context);
	
			    		// Euro events carry their team ids at [8] and [9]. The cancel marker moves
			    		// to [11], the category to [11] or [12], and [10] holds the competition.
			    		sTeam1Id = sSepText[8];
				    	sTeam2Id = sSepText[9];
				    	if (!Team.getTeamLongNameNew(context, sTeam1Id).equals(""))
				    		sTeam1 = Team.getTeamLongNameNew(context, sTeam1Id);
				    	if (!Team.getTeamLongNameNew(context, sTeam2Id).equals(""))
				    		sTeam2 = Team.getTeamLongNameNew(context, sTeam2Id);
				    	
				    	if (NotificationFavorites.EuroIncludedMatches.containsKey(sMatchId) && NotificationFavorites.EuroIncludedMatches.get(sMatchId)==false)
				    		return;
						if (!NotificationFavorites.EuroIncludedMatches.containsKey(sMatchId) && !aTeams.contains(sTeam1Id) && !aTeams.contains(sTeam2Id))
							return;
					    	
				    	Map<String, Boolean> mapFavTeams = NotificationFavorites.getFavoriteTeamsFromSettings(context);
				    	boolean bTeam1Fav = mapFavTeams.get(sTeam1Id)==null?false:mapFavTeams.get(sTeam1Id).booleanValue();
						boolean bTeam2Fav = mapFavTeams.get(sTeam2Id)==null?false:mapFavTeams.get(sTeam2Id).booleanValue();		
						if (!NotificationFavorites.EuroIncludedMatches.containsKey(sMatchId) && !bTeam1Fav && !bTeam2Fav)
							return;
	
						if (sSepText.length>11 && sSepText[11].equals("del"))
							iGoalType = 1;
						if (sSepText.length>12) {
							sGoalCategory = sSepText[12];
						} else if (sSepText.length>11 && !sSepText[11].equals("del")) {
							sGoalCategory = sSepText[11];
						}							
			    	} else if (sCategoryType.equals("international")) {
			    		// International events are filtered only by the exclusion map, with no
			    		// favourite-team check.
			    		if (NotificationFavorites.InternationalExcludedMatches.containsKey(sMatchId) && NotificationFavorites.InternationalExcludedMatches.get(sMatchId)==true)
			    			return;

			    		sTeam1Id = sSepText[0];
		    	    	sTeam2Id = sSepText[1];				
						if (!Team.getTeamLongNameNew(context, sTeam1Id).equals(""))
				    		sTeam1 = Team.getTeamLongNameNew(context, sTeam1Id);
				    	if (!Team.getTeamLongNameNew(context, sTeam2Id).equals(""))
				    		sTeam2 = Team.getTeamLongNameNew(context, sTeam2Id);
				    	
						if (sSepText.length>8 && sSepText[8].equals("del"))
							iGoalType = 1;
						if (sSepText.length>9) {
							sGoalCategory = sSepText[9];
						} else if (sSepText.length>8 && !sSepText[8].equals("del")) {
							sGoalCategory = sSepText[8];
						}
			    	}
			    	
			    	int iDrawable = R.drawable.ic_soccer_ball;
			    	String sBody = sTeam1 + " - " + sTeam2;
			    	String sTitle;
			    	// The message type, not the category, decides the lineup title. Lineup titles
			    	// never get the score appended.
			    	if (sNotificationType.equals("lineup")) { //pushtype = own notify-type
			    		sTitle = context.getResources().getString(R.string.txtLiveLineupTitle);
			    		iDrawable = R.drawable.ic_live_lineup;
			    	} else {
						if (iGoalType==1)
							sTitle = (String)context.getText(R.string.txtNotificationGoalCancelled);
						else {
							if (sCategoryType.equals("red-card")) {
								iDrawable = R.drawable.card_red_new_notification;
								sTitle = (String)context.getText(R.string.txtNotificationRedCard);
							} else if (sCategoryType.equals("second-yellow")) {
								iDrawable = R.drawable.card_red_new_notification;
								sTitle = (String)context.getText(R.string.txtNotificationSecondYellowCard);
							} else  if (sCategoryType.equals("missed-penalty")) {
								sTitle = (String)context.getText(R.string.txtMissedPenalty);
							} else	
								sTitle = (String)context.getText(R.string.txtNotificationGoals);
						}
				    	// The pro score suffix uses fields [2] and [3], for example "Goal   2 -
				    	// 1". It is skipped when the first score is "".
				    	if (!sSepText[2].equals("") && Globals.IsPro)
				    		sTitle +=  "   " + sSepText[2] + " - " + sSepText[3];
			    	}

			    	if (bLiga) {
			    		if (sharedPreferences.getBoolean("LIVE_NOTIFY", true)) {
			    			// League events go to the LINEUP, REDCARD or GOAL channel. Missed
			    			// penalties and goals post to the same GOAL channel.
			    			if (sCategoryType.equals("1-lineup")) {
			    				showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_LIGA, "", "", NOTIFICATION_CHANNEL_TYPE.LINEUP, 2);
			    			} else if (sCategoryType.equals("red-card") || sCategoryType.equals("second-yellow")) {
			    				showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_LIGA, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.REDCARD, 2);
			    			} else {
				    			if (sCategoryType.equals("missed-penalty")) {
					    	    	showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_LIGA, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.GOAL, 2);
				    			} else {
				    				showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_LIGA, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.GOAL, 2);
				    			}
			    			}
			    		}
			    	} else {
			    		if (sCategoryType.equals("2")) { //cup
			    			if (sharedPreferences.getBoolean("LIVE_NOTIFY_CUP", true))
			    				showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_CUP, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.CUP, 1);
				    	} else if (sCategoryType.equals("4")) { //Euro
				    		if (sharedPreferences.getBoolean("LIVE_NOTIFY_EURO", true)) {
				    			String sCompetition = "cl";
				    			// Without a competition field the event is treated as "cl". el
				    			// maps to the EL tab, cl to the CL tab, and any other value to the
				    			// UECL tab, all on the CLEL channel. patchCacheFile instead skips
				    			// the cache for a Euro event without [10].
				    			if (sSepText.length>10)
				    				sCompetition = sSepText[10];
				    			
				    			if (sCompetition.equals("el")) {
			    					showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_EL, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
				    			} else if (sCompetition.equals("cl")) {
			    					showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_CL, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);
				    			} else {
			    					showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_UECL, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.CLEL, 1);				    				
				    			}
				    		}
			    		} else if (sCategoryType.equals("international")) { //international
			    			if (sharedPreferences.getBoolean("LIVE_NOTIFY_INTERNATIONAL", true)) {
			    				// International events open the cup tab but use their own
			    				// INTERNATIONAL channel.
			    				showNotification(context, cls, iDrawable, sTitle, sBody, LIVETAB_CUP, sGoalCategory, "", NOTIFICATION_CHANNEL_TYPE.INTERNATIONAL, 1);
			    			}
			    		}
			    	}
			    	
					// A category outside every branch still builds a title but shows nothing, and
					// only league events refresh the widget here.
					if (bLiga)
						LiveWidget.performUpdate(context);
	    		}
        	}
		} catch (Exception fgx) { Globals.log(fgx); }
	}
	
	/**
	 * Updates the cached live list for the match named in a push, so the UI reflects the event
	 * before the next download. Status types map to status codes gs→7, ge→6, hs→8, he→9, and any
	 * other type is read as an event carrying scores. A text with too few parts makes the index
	 * throw, and the catch ends the method without writing.
	 */
	private static void patchCacheFile(Context context, Downloader downloader, String sNotificationType, String sNotificationText) {
		try {
			String sStatus = "";
			String sSepText[] = sNotificationText.split("\u00a4");

			switch (sNotificationType) {
				case "gs": //game start
					sStatus = "7";
					break;
				case "ge": //game end
					sStatus = "6";
					break;
				case "hs": //halftime start
					sStatus = "8";
					break;
				case "he": //halftime end
					sStatus = "9";
					break;
			}
			
			String sCall = "live";
			String sMatchId = "";
			String sScore1 = "";
			String sScore2 = "";
			String sCategoryType = "";

			if (sStatus.equals("")) {
				//goal, red card and lineup notifications
				sMatchId = sSepText[7];
				sScore1 = sSepText[2];
				sScore2 = sSepText[3];
				sCategoryType = sSepText[4];
				// The category picks the cache file: league and lineup use "live", cup and
				// international use "cup", and Euro uses the competition at [10]. A Euro event
				// without [10], or an unknown category, sets sCall to "" and skips the patch.
				if (sCategoryType.equals("1") || sCategoryType.equals("1-lineup"))
					sCall = "live";
				else if (sCategoryType.equals("2"))
					sCall = "cup";
				else if (sCategoryType.equals("4")) {
	    			if (sSepText.length>10) {
	    				String sCompetition = sSepText[10];
		    			if (sCompetition.equals("el"))
							sCall = "euroel";
						else if (sCompetition.equals("cl"))
							sCall = "eurocl";
						else 
							sCall = "eurouecl";
	    			} else
	    				sCall = "";
				} else if (sCategoryType.equals("international"))
					sCall = "cup";
				else
					sCall = "";
			} else {
				//match status notifications
				sMatchId = sSepText[2];
			}
			
			if (sCall.equals(""))
				return;
			
			ArrayList<Live> arrayListLive = null;
			Type typeArrayListLive = new TypeToken<ArrayList<Live>>(){}.getType();
			// Reads the cache named by sCall. Gson returns null for empty input, which the next
			// check treats as nothing to patch.
			arrayListLive = new Gson().fromJson(new StringReader(downloader.readFromCacheFile(context, sCall)), typeArrayListLive);
			if (arrayListLive==null || arrayListLive.size()<=0)
				return;
			
			// Only the first entry whose j equals the match id is patched. The file is rewritten
			// even when no entry matched.
			for (int i = 0; i < arrayListLive.size(); ++i) {
				if (!arrayListLive.get(i).j.equals(sMatchId))
					continue;
				
				if (!sStatus.equals(""))
					arrayListLive.get(i).l = sStatus;
				if (!sScore1.equals(""))
					arrayListLive.get(i).f = sScore1;
				if (!sScore2.equals(""))
					arrayListLive.get(i).g = sScore2;
				// The "1" marker in w is set on lineup events and on game start, but only when
				// Globals.HasSettingForPushLineup is on.
				if (Globals.HasSettingForPushLineup) {
					if (sCategoryType.equals("1-lineup") || sNotificationType.equals("gs"))
						arrayListLive.get(i).w = "1";
				}
				// m gets the current UTC time only on "gs" when still empty, and n only on "he". A
				// time that is already set is never overwritten.
				if (arrayListLive.get(i).getM().equals("") && sNotificationType.equals("gs"))
					arrayListLive.get(i).m = Globals.getUtcTimeAsShortString();
				else if (arrayListLive.get(i).getN().equals("") && sNotificationType.equals("he"))
					arrayListLive.get(i).n = Globals.getUtcTimeAsShortString();	
				break;
			}
			String sNewLiveData = new Gson().toJson(arrayListLive);
			downloader.writeToCacheFile(context, sCall, sNewLiveData);
		} catch (Exception fgx) { Globals.log(fgx); }
	}
	
	/**
	 * A match counts as followed when LigaExcludedMatches holds an explicit false for it, or when
	 * either team id appears in the stored favourites. MY_FAVORITE falls back to the ACTIVE_TEAMS
	 * string passed as aid. A null parse result or any exception gives false.
	 */
	private static boolean isFavoriteTeam(Context context, String aid, String sTeam1Id, String sTeam2Id, String sMatchId) {
		try {
	    	if (NotificationFavorites.LigaExcludedMatches.containsKey(sMatchId) && NotificationFavorites.LigaExcludedMatches.get(sMatchId)==false) //Favourite
	    		return true;
	    	
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			
			String sFavorites = sp.getString("MY_FAVORITE", aid);
			
			String[] s = null;
			s = FavoriteTeamsActivity.parseStoredValue(sFavorites);
			if (s != null) {
				for (int i=0; i<s.length; i++) {
					if (sTeam1Id.equals(s[i]) || sTeam2Id.equals(s[i]))
						return true;
				}
			}
		} catch(Exception e){}
		return false;
	}

	/**
	 * Merges one Live object, sent Base64-encoded as JSON, into the cached list named by sCall.
	 * Every entry with the same j is updated, not just the first, and only the fields that are
	 * non-null in the update are copied. Failures are swallowed without logging.
	 */
	private static void parseSilentLive(String sB64, String sCall, Downloader dl, Context cnt) {
		try {
			byte[] byteData = Base64.decode(sB64, 0);
			// new String(bytes) uses the platform default charset, which is UTF-8 on Android.
			String sJson = new String(byteData);
			
			Type typeLive = new TypeToken<Live>(){}.getType();
			Live live = new Gson().fromJson(sJson, typeLive);
			ArrayList<Live> arrayListLive = null;
			Type typeArrayListLive = new TypeToken<ArrayList<Live>>(){}.getType();
            arrayListLive = new Gson().fromJson(new StringReader(dl.readFromCacheFile(cnt, sCall)), typeArrayListLive);
            // When the cache file yields no list, nothing is written, so a silent push cannot
            // create a cache file.
            if (arrayListLive != null) {
            	for (int i = 0; i < arrayListLive.size(); ++i) {
					if (arrayListLive.get(i).j.equals(live.j)) {
						if (live.f!=null) arrayListLive.get(i).f = live.f;
						if (live.g!=null) arrayListLive.get(i).g = live.g;
						if (live.l!=null) arrayListLive.get(i).l = live.l;
						if (live.m!=null) arrayListLive.get(i).m = live.m;
						if (live.n!=null) arrayListLive.get(i).n = live.n;
						if (live.k!=null) arrayListLive.get(i).k = live.k;
					}
				}

	            String sNewLiveData = new Gson().toJson(arrayListLive);
	            dl.writeToCacheFile(cnt, sCall, sNewLiveData);
            }
		} catch(Exception e) {}
	}
}
