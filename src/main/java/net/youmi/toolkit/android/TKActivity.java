/*
 * Shows a full-screen push detail page, or closes at once if there is nothing to show. onCreate
 * drops the title bar, takes the shared ToolkitSession and reads the launch Intent's "bundle"
 * extra, which TKService fills using the PUSH_* keys below. The page URL and an AppInfo built from
 * the other fields go to a View_YoumiPushView, which becomes the content view and gets the first
 * chance at the back key.
 */
package net.youmi.toolkit.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 * Toolkit Activity 根据跳转条件弹出对应View
 */
public class TKActivity extends Activity {

	ToolkitSession session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which happens later inside
		// setupPushView; called after it, the request would fail.
		super.onCreate(savedInstanceState);
		// 隐藏本Activity的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			session = ToolkitSession.getInstance(this); 	// 取得session对象
			if (!setupPushView()) {						// 根据条件创建PushView，无则结束
				finish();
			}
		} catch (Throwable e) {
		}
	}

	View_YoumiPushView pushView;
	String pushUrl;
	String pushPackage;
	String downloadUrl;
	String md5;
	String versionName;
	int versionCode;
	int adId;
	private String secret;

	protected AppInfo appInfo;
	
	/**
	 * TKService writes the bundle with these same constants, so both sides have to change
	 * together.
	 */
	protected static final String PUSH_URL = "pu";
	protected static final String PUSH_PN = "pn";
	protected static final String PUSH_DL = "dl";
	protected static final String PUSH_MD5 = "md5";
	protected static final String PUSH_VC = "vc";
	protected static final String PUSH_AN = "an";
	protected static final String PUSH_ADID = "adid";
	protected static final String PUSH_SECRET = "secret";

	
	/**
	 * 获取页面跳转的url，若无url则活动直接结束
	 */
	private boolean setupPushView() {
		try {
			Intent intent = this.getIntent();
			if (intent == null) {
				return false;
			}
			Bundle bundle = null;
			try {
				bundle = intent.getBundleExtra("bundle");
			} catch (Throwable e) {
				LogHelper.debug("bundle tag is null");
			}
			if (bundle == null) {
				return false;
			}
			pushUrl = bundle.getString(PUSH_URL);
			pushPackage = bundle.getString(PUSH_PN);
			downloadUrl = bundle.getString(PUSH_DL);
			md5 = bundle.getString(PUSH_MD5);
			versionName = bundle.getString(PUSH_AN);
			versionCode = bundle.getInt(PUSH_VC, 0);

			adId = bundle.getInt(PUSH_ADID, 0);

			secret = bundle.getString(PUSH_SECRET);
			// An empty page URL counts as missing: with nothing to load, the activity closes.
			if (pushUrl == null || pushUrl.equals("")) {
				this.finish();
				return false;
			}

			// The slots follow the layout TKService uses for its own AppInfo: download URL in
			// packageName, version name in url, package in path, MD5 in downloadUrl, ad id in
			// status and secret in name.
			appInfo = new AppInfo();
			appInfo.setPackageName(downloadUrl);
			appInfo.setUrl(versionName);
			appInfo.setPath(pushPackage);
			appInfo.setDownloadUrl(md5);
			appInfo.setVersionCode(versionCode);
			appInfo.setStatus(adId);
			appInfo.setName(secret);

			pushView = new View_YoumiPushView(this, session, pushUrl, appInfo);
			this.setContentView(pushView);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	// 返回键先在网页历史中后退
	@Override
	public void onBackPressed() {
		// When onKeyBack returns true the view has used the key. The activity closes only when the
		// view declines it or was never built.
		if (pushView == null || !pushView.onKeyBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.debug("TKActivity is onDestory !!!");
	}

}
