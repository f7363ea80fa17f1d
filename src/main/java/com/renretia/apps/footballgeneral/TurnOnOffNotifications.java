/*
 * Asks the user, on devices below Android 8.0, whether the app's notifications should stay on, and
 * stores the answer in default shared preferences. onAppStop runs as the activity closes: it
 * offers to turn notifications off and finishes the activity. onAppStart later offers to turn them
 * back on if they were switched off. Both methods read the same two preference keys and the three
 * live-notify keys checked by anyNotificationsTurnedOn. All exceptions are caught, so neither
 * method throws to its caller.
 */
package com.renretia.apps.footballgeneral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class TurnOnOffNotifications
{
	public static final String PREF_NEVER_SHOW_AGAIN = "PREF_NEVER_SHOW_AGAIN";
	public static final String PREF_NOTIFICATIONS_TURNED_ON = "PREF_NOTIFICATIONS_TURNED_ON";
	
	public static void onAppStart(Activity activity)
	{		
		try
		{
			// Android 8.0 and above return before any preference is read, so neither dialog ever
			// appears there.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				return;
			
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			boolean anyNotificationOn = anyNotificationsTurnedOn(activity); // Notifications are still turned on at the app level
			
			// The flag defaults to true, so on a fresh install with nothing stored no dialog is
			// shown at start.
			if (prefs.getBoolean(PREF_NOTIFICATIONS_TURNED_ON, true) == false && anyNotificationOn)
			{
		        // Create the object of AlertDialog Builder class
		        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 
		        builder.setTitle(activity.getText(R.string.txtNotifications));
		        builder.setMessage(activity.getText(R.string.txtTurnOn));
		 
		        // This button is labelled with txtNo and only closes the dialog, leaving the
		        // stored flag false.
		        builder.setPositiveButton(activity.getText(R.string.txtNo), new DialogInterface.OnClickListener() 
		        {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                }
		        });
		 
		        // The negative button turns the notifications back on.
		        builder.setNegativeButton(activity.getText(R.string.txtYes), new DialogInterface.OnClickListener() 
		        {		 
		            @Override
		            public void onClick(DialogInterface dialog, int which) 
		            {		 
		            	SharedPreferences.Editor editor = prefs.edit();
		                editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, true);
		                // commit writes synchronously, so the flag is stored before the click
		                // handler returns.
		                editor.commit();   
		            }
		        });
		 
		        builder.show();		
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	public static void onAppStop(final Activity activity)
	{		
		try
		{
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				return;
			}
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			
			boolean anyNotificationOn = anyNotificationsTurnedOn(activity); // Notifications are still turned on at the app level
			
			// Do not display the dialog if the user has checked previously "never show again".
			if (prefs.getBoolean(PREF_NEVER_SHOW_AGAIN, false) || 
					prefs.getBoolean(PREF_NOTIFICATIONS_TURNED_ON, true) == false  ||
					anyNotificationOn == false )
			{
				// With no dialog to show, the activity is finished at once. Otherwise finishing is
				// left to the button handlers.
				activity.finish();
				return;
			}
			
	        // Create the object of AlertDialog Builder class
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        LayoutInflater inflater= activity.getLayoutInflater();
	        
	        View view = inflater.inflate(R.layout.do_not_show_again_dialog_checkbox, null);
	        final CheckBox dontShowAgain= (CheckBox) view.findViewById(R.id.skip);
	 
	        // The positive button keeps the notifications turned on.
	        builder.setPositiveButton(activity.getText(R.string.txtNo), new DialogInterface.OnClickListener() 
	        {		 
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	            	SharedPreferences.Editor editor = prefs.edit();
	                // Also writing "never show again" only when the box is ticked leaves any
	                // earlier true value in place, because a false is never written.
	                editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, true);
	            	
	                if (dontShowAgain.isChecked())
	                    editor.putBoolean(PREF_NEVER_SHOW_AGAIN, true);
	                editor.commit();                
	                
	                activity.finish();
	            }
	        });
	 
	        // The negative button turns the notifications off.
	        builder.setNegativeButton(activity.getText(R.string.txtYes), new DialogInterface.OnClickListener() 
	        {		 
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {	
	            	SharedPreferences.Editor editor = prefs.edit();
	                editor.putBoolean(PREF_NOTIFICATIONS_TURNED_ON, false);
	                editor.commit();
	                activity.finish();
	            }
	        });
	 
	        builder.setView(view);
	        builder.setTitle(activity.getText(R.string.txtNotifications));
	        builder.setMessage(activity.getText(R.string.txtTurnOff));
	        
	        // The dialog is created before the checkbox listener so that the listener can capture
	        // it.
	        final AlertDialog dialogFinal = builder.create();
	        
	        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
	            {
	                // Ticking "never show again" disables the button that turns notifications off,
	                // so the choice can only be stored together with keeping them on. The listener
	                // fires only on user input after show, when the dialog's buttons exist.
	                dialogFinal.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!dontShowAgain.isChecked());
	            }
	        });	  
	        
	        dialogFinal.show();
		}
		catch(Exception ex)
		{
			Log.d("RENRETIA_FOOTBALL", String.valueOf(ex.getMessage()));
		}		
	}	
	
	private static boolean anyNotificationsTurnedOn(Activity activity)
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Each key defaults to true when absent, so the result is false only if all three are
        // stored as false. Example: LIVE_NOTIFY false and LIVE_NOTIFY_CUP never stored gives true.
        boolean turnedOn = prefs.getBoolean("LIVE_NOTIFY", true);
        
        if (turnedOn == false && prefs.getBoolean("LIVE_NOTIFY_CUP", true) )
        	turnedOn = true;
        
        if (turnedOn == false && prefs.getBoolean("LIVE_NOTIFY_EURO", true) )
        	turnedOn = true;
        
        return turnedOn;		
	}
}
