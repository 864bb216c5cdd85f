// Stand-in for OnekeyShare of ShareSDK (not served here): a list dialog of the platforms; choosing one calls the customize callback.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

/**
 * 一键分享：选择分享平台
 */
public class OnekeyShare {

	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, WhatsApp.NAME };
	private static final String[] LABELS = { "微信好友", "微信朋友圈", "WhatsApp" };

	private String title;
	private boolean disableSSO;
	private ShareContentCustomizeCallback customizeCallback;

	/** 授权时不使用客户端单点登录 */
	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	/** 分享的标题（也作为选择框的标题） */
	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/**
	 * 显示平台列表，选中后把平台交给定制回调
	 * */
	public void show(final Context context) {
		// The title also heads this dialog, and a choice only reaches the callback: nothing here
		// calls share or reads disableSSO, unlike OnekeyShare, which shares itself.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Platform platform = ShareSDK.getPlatform(context, PLATFORMS[which]);
						Platform.ShareParams params = new Platform.ShareParams();
						params.setTitle(title);
						if (customizeCallback != null) {
							customizeCallback.onShare(platform, params);
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
