/*
 * Keeps the SDK's process-wide settings in static fields. init checks its arguments, stores the
 * context and the trimmed id and secret, reads the package name and version, checks required
 * permissions, logs, saves the values to the "TOOLKIT_App_Preference" preferences, then registers
 * with PushManager and starts the push service. When a field is still empty, the getters fall back
 * to those preferences or to the PackageManager, so they also work in a process where init has not
 * run.
 */
package net.youmi.toolkit.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

public class YoumiToolkit
{
	static Context appContext;// 代表应用上下文
	private static String appId;// 应用id
	private static String appSecret;// 应用密钥
	private static String packageName;
	private static int versionCode;
	private static String versionName;


	/**
	 * (必被调用)初始化工具包环境
	 * 
	 * @param context
	 * @param idOfApp
	 * @param secretOfApp
	 */
	public static void init(Context context, String idOfApp, String secretOfApp)
	{
		// A null context, or an empty id or secret, only logs and returns, leaving every field
		// unset and skipping push registration.
		if (context == null)
		{
			Log.e(LogHelper.TAG, "context is null");
			return;
		}

		if (idOfApp == null || secretOfApp == null || idOfApp.equals("") || secretOfApp.equals(""))
		{
			Log.e(LogHelper.TAG, "appId or appSecret is null");
			return;
		}

		appContext = context;
		appId = idOfApp.trim();
		appSecret = secretOfApp.trim();

		// 获取包名
		packageName = appContext.getPackageName();

		// 获取应用版本信息
		PackageManager manager = appContext.getPackageManager();
		try
		{
			versionCode = manager.getPackageInfo(packageName, 0).versionCode;
			versionName = manager.getPackageInfo(packageName, 0).versionName;

		}
		catch (Throwable e)
		{
			e.printStackTrace();
			versionCode = 0;
			versionName = "Unknow";
		}
		
		// 检查必需的App权限
		checkPermissions(appContext);

		// 打印启动Log信息
		logStartAppInfo();

		// 保存配置信息
		saveConfig();

		LogHelper.debug("向服务器注册设备信息");
		PushManager.reg(context);
	    PushManager.startPushService(context);
	}

	/**
	 * Throws a RuntimeException naming the first missing permission, checked in the order
	 * INTERNET, READ_PHONE_STATE, ACCESS_WIFI_STATE, ACCESS_NETWORK_STATE. Called from init, the
	 * throw stops it before anything is saved or push is started.
	 */
	static void checkPermissions(Context context)
	{
		if (!PermissionChecker.hasInternetPermission(context))
		{
			throw new RuntimeException("Permission android.permission.INTERNET is required!");
		}

		if (!PermissionChecker.hasPhoneStatePermission(context))
		{
			throw new RuntimeException("Permission android.permission.READ_PHONE_STATE is required!");
		}

		if (!PermissionChecker.hasWifiStatePermission(context))
		{
			throw new RuntimeException("Permission android.permission.ACCESS_WIFI_STATE is required!");
		}

		if (!PermissionChecker.hasNetworkStatePermission(context))
		{
			throw new RuntimeException("Permission android.permission.ACCESS_NETWORK_STATE is required!");
		}
	}

	/**
	 * 打印启动Log信息
	 */
	public static void logStartAppInfo()
	{
		LogHelper.info("**********");
		LogHelper.info("YOUMITOOLKIT SDK Version:" + "1.0" + " appId:" + appId);
		LogHelper.info("**********");

	}

	/**
	 * Adds in the type of left only. Double, Long and Float add in that type, Short and Byte are
	 * promoted and returned as Integer, and anything else is cut by intValue. For example, 1.5f
	 * (Float) + 2 gives 3.5, but 2 + 1.5f gives 3.
	 */
	final static Number addNumbers(Number left, Number right)
	{
		if (left instanceof Double)
		{
			return left.doubleValue() + right.doubleValue();
		}
		else if (left instanceof Long)
		{
			return left.longValue() + right.longValue();
		}
		else if (left instanceof Float)
		{
			return left.floatValue() + right.floatValue();
		}
		else if (left instanceof Short)
		{
			return left.shortValue() + right.shortValue();
		}
		else if (left instanceof Byte)
		{
			return left.byteValue() + right.byteValue();
		}
		else
		{
			return left.intValue() + right.intValue();
		}
	}

	/**
	 * 保存配置信息
	 */
	static void saveConfig()
	{
		// 获得Preferences对象
		SharedPreferences prefs = appContext.getSharedPreferences("TOOLKIT_App_Preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor configEditor = prefs.edit();
		configEditor.putString("appId", appId);
		configEditor.putString("appSecret", appSecret);
		configEditor.putString("packageName", packageName);
		configEditor.putInt("versionCode", versionCode);
		configEditor.putString("versionName", versionName);

		// commit writes synchronously on the calling thread.
		configEditor.commit();
	}
	
	static String getAppId(Context context)
	{
		// An empty field means init has not run in this process, so the saved id is read instead.
		// An empty string is returned if none was ever saved.
		if (appId == null || appId.equals(""))
		{
			// 获得Preferences对象
			SharedPreferences prefs = context.getSharedPreferences("TOOLKIT_App_Preference", Context.MODE_PRIVATE);
			appId = prefs.getString("appId", "");
		}
		return appId;
	}

	static String getAppSecret(Context context)
	{
		if (appSecret == null || appSecret.equals(""))
		{
			// 获得Preferences对象
			SharedPreferences prefs = context.getSharedPreferences("TOOLKIT_App_Preference", Context.MODE_PRIVATE);
			appSecret = prefs.getString("appSecret", "");
		}

		return appSecret;
	}

	static String getPackageName(Context context)
	{
		if (packageName == null || packageName.equals(""))
		{
			packageName = context.getPackageName();
		}

		return packageName;
	}

	static int getVersionCode(Context context)
	{
		try
		{
			// A cached value of 0 or below triggers a fresh lookup of this app's own package, and
			// a failure resets it to 0, so each call retries until a lookup succeeds.
			if (versionCode <= 0)
			{
				versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

			}
		}
		catch (Throwable t)
		{
			versionCode = 0;
		}
		return versionCode;
	}

	static String getVersionName(Context context)
	{
		try
		{
			if (versionName == null || versionName.equals(""))
			{
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

			}
		}
		catch (Throwable t)
		{
			// On failure the cached name becomes "unknow", which is not empty, so later calls
			// return it without trying again.
			versionName = "unknow";
		}

		return versionName;
	}

}
