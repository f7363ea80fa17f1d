package com.renretia.apps.footballgeneral;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Utils
{
	/**
	 * Any failure of the lookup, including a package that is not found, gives false.
	 */
	public static boolean isPackageInstalled(Context context, String packagename)
	{
		boolean retVal = false;
		
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.getPackageManager().getPackageInfo(packagename, PackageManager.PackageInfoFlags.of(PackageManager.GET_ACTIVITIES));
			else
				context.getPackageManager().getPackageInfo(packagename, 0);
			
			retVal = true;
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
		
		return retVal;
	}	
	
	/**
	 * From the packageNameUrl param, eg https://play.google.com/store/apps/details?id=com.example.app,
	 * gets the package name, eg com.example.app.
	 */
	public static String getPackageNameFromUrl(String packageNameUrl)
	{
		String packageName = "";
		try
		{
			// Without "id=" the result stays empty.
			int index = packageNameUrl.indexOf("id=");
			
			// Everything after "id=" is kept, up to the next query parameter.
			if (index >= 0)
				packageName = packageNameUrl.substring(index + 3).split("&")[0];
		}
		catch (Exception ex)
		{
			Globals.log(ex);
		}
		return packageName;
	}
}
