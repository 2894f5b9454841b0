/*
 * A started service that acts on the "type" extra of each intent and then stops that start id. For
 * "push" it decrypts the payload with the target package and salt and posts a notification from
 * its "aps" fields, or unregisters the package if it is no longer installed. For "tk.push.clk" it
 * handles a click: it opens the app or the URI named in "youmiDev", or reads a URL-encoded ad JSON
 * to open a link, launch or download an app, or show TKActivity.
 */
package net.youmi.toolkit.android;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TKService extends Service {

	private String secret; // secret键值
	/**
	 * onCreate sets it and onDestroy clears it, so getInstance returns null when no instance
	 * exists.
	 */
	static TKService instance;// 本服务的静态实例
	private String youmiDev; // 开发者跳转的新的activity
	private String youmiAd; // 广告数据（URL编码的JSON）

	public static TKService getInstance() {
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Clearing the selector makes resolution use the intent itself, and the URI grant flags are
	 * masked out so the started activity gets no grants from this app. A non-exported target
	 * throws SecurityException, which onStart's outer catch logs, so nothing is started.
	 */
	private Intent parseLaunchUri(String uri) throws URISyntaxException {
		Intent intent = Intent.parseUri(uri, 0);
		intent.setSelector(null);
		intent.setFlags(intent.getFlags()
				& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		if (info != null && !info.exported) {
			throw new SecurityException("activity not exported: " + info.name);
		}
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogHelper.debug("TKService 启动" + this.getPackageName() + "onCreate");
		instance = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogHelper.debug(this.getPackageName() + " PushService onStart");
		super.onStart(intent, startId);
		try {
			if (intent != null && intent.getExtras() != null) {
				String type = "";
				try {
					type = intent.getExtras().getString("type");
				} catch (Throwable e) {
					// 此处不打印日志
				}
				// With no type nothing is done, but the service still stops this start id below.
				if (type == null || type.equals("")) {

				} else if (type.equals("push")) {
					// type 为push直接调用Notification推送广告
					LogHelper.debug("推送广告");

					String jsonObjstr = intent.getExtras().getString(
							"pushJsonObject");
					String appPackage = intent.getExtras().getString(
							"pushPackage");
					byte[] pushSalt = intent.getExtras().getByteArray(
							"pushSalt");
					if (!Util_Package.isPackageInstalled(this, appPackage)) {
						PushManager.unreg(this, appPackage);
					} else if (jsonObjstr != null && !jsonObjstr.equals("")) {
						// The package name and pushSalt are the decryption inputs, and aps fields
						// fall back to 0 or "" when absent.
						JSONObject jsonObject = Util_Network_JsonUtil
								.parseJson(PbeDesCipher.decryptString(
										jsonObjstr, appPackage, pushSalt));
						int pid = Util_Network_JsonUtil.optInt(jsonObject,
								"pid", 0);
						JSONObject aps = Util_Network_JsonUtil.optJSONObject(
								jsonObject, "aps", null);
						String uri = Util_Network_JsonUtil.optString(aps,
								"uri", "");
						int smallIconId = Util_Network_JsonUtil.optInt(aps,
								"icon-id", 0);
						String smallIconUrl = Util_Network_JsonUtil
								.optString(aps, "icon-url", "");
						String message = Util_Network_JsonUtil.optString(
								aps, "content", "");
						String title = Util_Network_JsonUtil.optString(aps,
								"title", "");
						String tickerText = Util_Network_JsonUtil.optString(
								aps, "ticker-txt", "");
						int sound = Util_Network_JsonUtil.optInt(aps, "sound",
								0);
						int vibrate = Util_Network_JsonUtil.optInt(aps,
								"virbate", 0);
						int autoCancel = Util_Network_JsonUtil.optInt(aps,
								"flag", 0);
						// The icon comes only from the SD cache. A URL that isn't cached, or a
						// cache error, leaves smallIconBitmap null.
						Bitmap smallIconBitmap = null;
						try {
							if (smallIconUrl != null
									&& !smallIconUrl.equals("")) {
								if (CacheSDManager.getSmallCache().hasCache(
										smallIconUrl)) {
									smallIconBitmap = CacheSDManager
											.getSmallCache().getBitmap(smallIconUrl);
								}
							}
						} catch (Throwable e) {
						}

						LogHelper.info("应用程序：" + this.getPackageName()
								+ " 推送信息到通知栏！");
						NotificationUtil.notify(this, smallIconBitmap,
								smallIconId, tickerText, title, message,
								System.currentTimeMillis(), autoCancel, uri,
								sound, vibrate, pid);
					}

				}

				else if (type.equals("tk.push.clk")) {
					// type 为tk.push.clk时处理数据
					LogHelper.debug("type is action clk");
					LogHelper.debug("包名：" + this.getPackageName() + " 负责处理数据！");
					secret = intent.getExtras().getString("secret");
					youmiAd = intent.getExtras().getString("youmiAd");
					youmiDev = intent.getExtras().getString("youmiDev");

					// send clicklog
					if (secret != null && !secret.equals("")) {

						// youmiDev takes priority over youmiAd. The click log with 0 is sent only
						// after startActivity returns, so a failed launch goes to the outer catch
						// with no log.
						if (youmiDev != null && !youmiDev.equals("")) {
							if (youmiDev.equals("home")) {
								Intent launchIntent = this.getPackageManager()
										.getLaunchIntentForPackage(
												this.getPackageName());
								launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.startActivity(launchIntent);
							} else{
								Intent uriIntent = parseLaunchUri(youmiDev);
								uriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.startActivity(uriIntent);
							} 
							LogHelper.debug("sendPushClkLog");
							PushManager.sendPushClkLog(this, secret, 0);
						} else if (youmiAd != null && !youmiAd.equals("")) {
							// 解码Ad
							youmiAd = URLDecoder.decode(youmiAd);
							LogHelper.debug("urlDecoder:" + youmiAd);
							JSONObject json = (JSONObject) new JSONTokener(
									youmiAd).nextValue();
							LogHelper.debug("jsonDecoder:" + json.toString());
							String detailUrl = Util_Network_JsonUtil.optString(
									json, "du", "");
							String openUrl = Util_Network_JsonUtil.optString(
									json, "ou", "");
							int adId = Util_Network_JsonUtil.optInt(json,
									"adid", -1);
							JSONObject openApp = Util_Network_JsonUtil
									.optJSONObject(json, "oa", null);
							// A non-empty "ou" link wins over the "oa" app block, and no click log
							// is sent on this path.
							if (openUrl != null && !openUrl.equals("")) {
								Intent uriIntent = parseLaunchUri(openUrl);
								uriIntent
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								this.startActivity(uriIntent);
							} else {
								String openAppPackagename = Util_Network_JsonUtil
										.optString(openApp, "pn", "");
								int openAppVersion = Util_Network_JsonUtil
										.optInt(openApp, "vc", 0);
								String openAppVersionName = Util_Network_JsonUtil
										.optString(openApp, "an", "");
								String downloadUrl = Util_Network_JsonUtil
										.optString(openApp, "dl", "");
								String md5sum = Util_Network_JsonUtil
										.optString(openApp, "md5", "");
								AppInfo appInfo = new AppInfo();
								appInfo.setStatus(adId);
								// 包名
								appInfo.setPath(openAppPackagename);
								// 下载url
								appInfo.setPackageName(downloadUrl);
								// 版本号
								appInfo.setVersionCode(openAppVersion);
								// 新版本版本名
								appInfo.setUrl(openAppVersionName);
								// md5
								appInfo.setDownloadUrl(md5sum);
								// secret
								appInfo.setName(secret);
								LogHelper.debug("pn:" + openAppPackagename
										+ " md5sum:" + md5sum + " dl:"
										+ downloadUrl + "du:" + detailUrl);
								// An installed app whose version is newer gets a download with
								// size 2. An installed app otherwise is launched and logged with
								// 1. An app that isn't installed gets size 4 and either the detail
								// page or a download.
								if (Util_Package.isPackageInstalled(this,
										openAppPackagename)) {
									// 是否安装该应用
									if (Util_Package.isVersionNewer(this,
											openAppPackagename,
											openAppVersion)) {
										// 是否需要下载更新版本
										appInfo.setSize(2);
										ApkDownloader apkDownloader = new ApkDownloader();
										if (apkDownloader.initialize(this,
												appInfo)) {
											LogHelper.debug("success");
										}
									} else {
										// 直接打开已安装的应用
										Intent launchIntent = this
												.getPackageManager()
												.getLaunchIntentForPackage(
														openAppPackagename);
										launchIntent
												.addCategory(Intent.CATEGORY_LAUNCHER);
										launchIntent
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										this.startActivity(launchIntent);
										// 开启
										PushManager.sendPushClkLog(this, secret, 1);
									}
								} else {
									appInfo.setSize(4);
									// 需要跳转到相应页面
									if (detailUrl != null && !detailUrl.equals("")) {
										LogHelper.debug("进入详情界面");
										Intent detailIntent = new Intent(this,
												TKActivity.class);
										// Bundle传值
										Bundle bundle = new Bundle();
										bundle.putString(TKActivity.PUSH_URL,
												detailUrl);
										bundle.putString(TKActivity.PUSH_PN,
												openAppPackagename);
										bundle.putString(TKActivity.PUSH_DL,
												downloadUrl);
										bundle.putString(TKActivity.PUSH_MD5,
												md5sum);
										bundle.putInt(TKActivity.PUSH_VC,
												openAppVersion);
										bundle.putString(TKActivity.PUSH_AN,
												openAppVersionName);
										bundle.putString(
												TKActivity.PUSH_SECRET, secret);
										bundle.putInt(TKActivity.PUSH_ADID,
												adId);
										// Bundle传Intent
										detailIntent.putExtra("bundle", bundle);
										detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										this.startActivity(detailIntent);
									} else {
										LogHelper.debug("无需进入详情界面，强制下载");
										// 需要强制下载
										// 下载apk
										ApkDownloader apkDownloader = new ApkDownloader();
										if (apkDownloader.initialize(this,
												appInfo)) {
											LogHelper.debug("success");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// This line is also reached after the catch. stopSelf(startId) stops the service only if
		// no newer start has arrived.
		this.stopSelf(startId);
	}

	@Override
	public void onDestroy() {
		LogHelper.debug(this.getPackageName() + " TKService onDestory pid:"
				+ Process.myPid());
		instance = null;
		super.onDestroy();
	}

}
