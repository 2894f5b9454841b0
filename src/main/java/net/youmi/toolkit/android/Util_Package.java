/*
 * PackageManager lookups by package name: the installed version code (0 when absent), whether a
 * package is installed, and whether a remote version code is higher than the installed one.
 */
package net.youmi.toolkit.android;

import android.content.Context;

public class Util_Package
{
	/**
	 * 根据指定的包名，获取其版本号
	 * @param context
	 * @param packageName
	 * @return 版本号，没安装则返回0
	 */
	static int getVersionCode(Context context,String packageName)
	{
		int versionCode = 0;

		if (packageName == null || "".equals(packageName))
		{
			return versionCode;
		}

		try
		{
			// A package that is not installed throws here. The throw is caught, so the result
			// stays 0.
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		}
		catch (Exception e)
		{
		}
		return versionCode;
	}
	
	static boolean isPackageInstalled(Context context, String packageName)
	{
		if (packageName != null && !"".equals(packageName))
		{
			try
			{
				context.getPackageManager().getApplicationInfo(packageName, 0);
				return true;
			}
			catch (Throwable e)
			{
				return false;
			}
		}
		
		return false;
	}
	
	static boolean isVersionNewer(Context context,String packageName, int versionCode)
	{
		if(versionCode <= 0 || packageName == null || packageName.equals(""))
		{
			return false;
		}
		
		// A package that is not installed reads as 0, so any positive remote code counts as newer;
		// for example, 3 against 0 gives true.
		int localVersionCode = getVersionCode(context,packageName);
		
		//远程版本大于本地版本认为有新版本
		if(versionCode > localVersionCode)
		{
			return true;
		}
		
		return false;
	}

}
