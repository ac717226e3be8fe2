/*
 * A bottom-anchored dialog that offers four actions for a ShareInfo: send to a WeChat chat, post
 * to the WeChat timeline, copy a link, or open the link in a browser. The constructor registers
 * with the WeChat SDK, inflates the layout, and starts a background thread that fills one reusable
 * SendMessageToWX.Req with page URL, title, description and thumbnail. When that thread finishes,
 * the handler attaches the four action listeners, hides the loading indicator and, if autoShow is
 * set, shows the dialog. release() unregisters the SDK, frees the thumbnail and drops a pending
 * handler post.
 */
package com.hk515.patient.common.view.uiView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.BitmapUtil;
import com.hk515.patient.common.utils.tools.DeviceUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.entity.ShareInfo;
import com.hk515.patient.wxapi.WXEntryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WeChatShareDialog extends AlertDialog implements
		View.OnClickListener {

	private ShareInfo shareInfo;
	private IWXAPI wxApi;
	/**
	 * Set by the loader thread once the request is filled; showIfReady() will not show the dialog
	 * before then.
	 */
	private boolean dataReady;
	private Activity activity;
	private View contentView;
	private String url;
	private RelativeLayout sendFriendLayout, sendTimelineLayout, copyLinkLayout,openBrowserLayout;
	private boolean autoShow;

	/**
	 * The request is built once and reused; each share changes only its scene.
	 */
	private SendMessageToWX.Req shareRequest = new SendMessageToWX.Req();
	private WXWebpageObject webpageObject = new WXWebpageObject();
	private WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
	private Bitmap thumbnail;

	/**
	 * Bound to the looper of the thread that constructs the dialog, so the loader posts its UI
	 * work back to that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * @param shareInfo
	 *            分享信息
	 * @param url
	 *            复制或用浏览器打开的链接
	 * @param autoShow
	 *            数据加载完成后是否自动弹出分享框
	 */
	public WeChatShareDialog(Activity activity, ShareInfo shareInfo,
			String url, boolean autoShow) {
		super(activity);

		this.activity = activity;
		this.shareInfo = shareInfo;
		this.autoShow = autoShow;
		this.url = url;

		wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// Inflated in the constructor rather than in onCreate, so bindViews() and the loader can
		// reach its children before the dialog is first shown.
		contentView = View.inflate(activity, R.layout.ew, null);

		bindViews();
		loadShareData();
	}

	public WeChatShareDialog(Activity activity, ShareInfo shareInfo, String url) {
		this(activity, shareInfo, url, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window attributes are applied before setContentView: full screen width, anchored to the
		// bottom, with the k0 animation style.
		setupWindow();

		setContentView(contentView);
	}

	private void setupWindow() {
		Window window = this.getWindow();
		window.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = UiUtil.getScreenSize(activity).width;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.k0);
	}

	public void bindViews() {
		// The a3k view gets its listener at once. Its id has no case in onClick, so a click on it
		// only dismisses the dialog. The four action rows are wired later by the loader.
		contentView.findViewById(R.id.a3k).setOnClickListener(this);

		sendFriendLayout = (RelativeLayout) contentView
				.findViewById(R.id.a3n);
		sendTimelineLayout = (RelativeLayout) contentView
				.findViewById(R.id.a3p);
		copyLinkLayout = (RelativeLayout) contentView
				.findViewById(R.id.a3l);

		openBrowserLayout = (RelativeLayout) contentView
				.findViewById(R.id.aeo);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A share is sent only when WeChat is installed; otherwise a toast is shown and the dialog
		// stays open. Before sending, shareRequestId is set in WXEntryActivity to 1 for chat or 2
		// for timeline.
		case R.id.a3n:
			if (checkWeChatInstalled()) {
				WXEntryActivity.shareRequestId = 1;
				shareRequest.scene = SendMessageToWX.Req.WXSceneSession;// 消息目标场景
				wxApi.sendReq(shareRequest);
			} else {
				return;
			}
			break;
		case R.id.a3p:
			if (checkWeChatInstalled()) {
				WXEntryActivity.shareRequestId = 2;
				shareRequest.scene = SendMessageToWX.Req.WXSceneTimeline;// 消息目标场景
				wxApi.sendReq(shareRequest);
			} else {
				return;
			}
			break;
		case R.id.a3l:
			// The URL is stored as a raw Uri clip. With an empty url nothing is copied, but the
			// dialog is still dismissed, whereas the browser case below returns and stays open.
			if (!StringUtils.isEmpty(url)) {
				ClipboardManager cm = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newRawUri("Label", Uri.parse(url)));
				ToastUtils.show("复制链接成功");
			}
			break;

		case R.id.aeo:
			if (!StringUtils.isEmpty(url)) {
				openInBrowser(url);
			} else {
				return;
			}
			break;
		}

		// Reached after a share, a copy attempt, a browser launch, or a click on a view with no
		// case.
		dismiss();
	}

	private boolean checkWeChatInstalled() {
		if (!wxApi.isWXAppInstalled()) {
			ToastUtils.show("您还没有安装微信，请安装后再分享");
			return false;
		}
		return true;
	}

	public void showIfReady() {
		// Called by the loader when autoShow is set; before dataReady, or without a shareInfo, it
		// does nothing.
		if (shareInfo != null && dataReady)
			show();
	}

	private void openInBrowser(String url) {
		// The browser is chosen in this order: the first default browser, else the only browser
		// found, else a chooser. If no browser is found, a toast is shown.
		List<ActivityInfo> defaultBrowsers = DeviceUtil.getDefaultBrowsers();
		if (defaultBrowsers != null && !defaultBrowsers.isEmpty()) {
			// 用户有设置默认浏览器
			ActivityInfo activityInfo = defaultBrowsers.get(0);
			DeviceUtil.openUrlWithActivity(activityInfo.packageName,
					activityInfo.name, url);
			return;
		}

		List<ResolveInfo> activities = DeviceUtil.getBrowserActivities();
		if (activities == null || activities.isEmpty()) {
			ToastUtils.show("操作失败，您未安装浏览器\ufa38");
			return;
		}

		if (activities.size() == 1) {
			// 用户没有设置默认浏览器
			ResolveInfo info = activities.get(0);
			// A single entry without activityInfo gets the same toast as having no browser.
			if (info == null || info.activityInfo == null) {
				ToastUtils.show("操作失败，您未安装浏览器\ufa38");
			} else {
				ActivityInfo activityInfo = info.activityInfo;
				DeviceUtil.openUrlWithActivity(activityInfo.packageName,
						activityInfo.name, url);
			}
		} else {
			showBrowserChooser(activities, url);
		}
	}

	/**
	 * 未设置默认浏览器且安装了多个浏览器时，弹出菜单让用户选择
	 */
	private void showBrowserChooser(final List<ResolveInfo> infos,
			final String url) {
		// Needs at least two entries and a non-empty url. The menu lists the labels in the same
		// order as infos, and a null label becomes an empty string.
		if (infos == null || infos.size() < 2 || StringUtils.isEmpty(url))
			return;

		List<String> menus = new ArrayList<>();
		for (int i = 0; i < infos.size(); i++) {
			CharSequence label = infos.get(i).activityInfo
					.loadLabel(activity.getPackageManager());
			menus.add(label == null ? "" : label.toString());
		}
		DialogUtils.showBottomMenu(activity, menus, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only menu ids a85, a86 and a87 are handled, mapping to indices 0, 1 and 2. The
				// size checks skip an index the list lacks; for example, a87 with two browsers
				// does nothing.
				switch (v.getId()) {
				case R.id.a85:
					ActivityInfo activityInfo = infos.get(0).activityInfo;
					DeviceUtil.openUrlWithActivity(activityInfo.packageName,
							activityInfo.name, url);
					break;
				case R.id.a86:
					if (infos.size() >= 2) {
						activityInfo = infos.get(1).activityInfo;
						DeviceUtil.openUrlWithActivity(activityInfo.packageName,
								activityInfo.name, url);
					}
					break;
				case R.id.a87:
					if (infos.size() >= 3) {
						activityInfo = infos.get(2).activityInfo;
						DeviceUtil.openUrlWithActivity(activityInfo.packageName,
								activityInfo.name, url);
					}
					break;

				}
			}
		});
	}

	private void loadShareData() {
		StatusViewUtils.showLoading(activity, "正在加载中...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread because prepareThumbnail may download the image. An
				// empty title or description is replaced by a single space.
				webpageObject.webpageUrl = shareInfo.getShareLink();
				mediaMessage.title = StringUtils.isEmpty(shareInfo.getShareTitle()) ? " "
						: shareInfo.getShareTitle();
				mediaMessage.description = StringUtils.isEmpty(shareInfo.getShareDesc()) ? " "
						: shareInfo.getShareDesc();
				prepareThumbnail();

				// Set before the post, so showIfReady() in the posted runnable sees it as true.
				dataReady = true;

				handler.post(new Runnable() {
					@Override
					public void run() {
						sendFriendLayout.setOnClickListener(WeChatShareDialog.this);
						sendTimelineLayout.setOnClickListener(WeChatShareDialog.this);
						copyLinkLayout.setOnClickListener(WeChatShareDialog.this);
						openBrowserLayout.setOnClickListener(WeChatShareDialog.this);

						StatusViewUtils.dismissLoading();

						if (autoShow)
							showIfReady();
					}
				});
			}
		}).start();
	}

	private void prepareThumbnail() {
		String url = shareInfo.getImgUrl();

		// Prefers the image at getImgUrl(), decoded straight from a URL connection. An empty URL
		// or any failure falls back to the asset ico_share.jpg, loaded synchronously.
		if (!StringUtils.isEmpty(url)) {
			try {
				thumbnail = BitmapFactory.decodeStream(new URL(url).openConnection()
						.getInputStream());
			} catch (Exception e) {
				thumbnail = ImageLoader.getInstance().loadImageSync(
						"assets://ico_share.jpg");
				e.printStackTrace();
			}
		} else {
			thumbnail = ImageLoader.getInstance().loadImageSync(
					"assets://ico_share.jpg");
		}

		try {
			// If the conversion throws, the transaction and message are not set on shareRequest.
			// The transaction is made unique per load by the current time in milliseconds.
			mediaMessage.thumbData = BitmapUtil.toByteArray(thumbnail, 31);
			shareRequest.transaction = "webpage" + System.currentTimeMillis();
			shareRequest.message = mediaMessage;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (mediaMessage.thumbData != null) {
			// The size is logged in whole kilobytes by integer division; for example, 20480 bytes
			// logs 20KB and 1000 bytes logs 0KB.
			LogUtils.AppLogger.log("微信分享 " + mediaMessage.title + " 缩略图内存占用 "
					+ mediaMessage.thumbData.length / 1024 + "KB");
		} else {
			LogUtils.AppLogger.error("微信分享缩略图数据为 null");
		}
	}

	public void release() {
		if (wxApi != null) {
			wxApi.unregisterApp();
		}

		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnail.recycle();
			thumbnail = null;
		}

		// Removing pending messages stops the loader's posted runnable from wiring listeners or
		// showing the dialog after release.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
}
