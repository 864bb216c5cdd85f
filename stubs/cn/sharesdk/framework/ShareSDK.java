// Stand-in for ShareSDK (cn.sharesdk.framework, not served here): looks up the platforms this app shares to.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

/**
 * 分享平台入口
 */
public class ShareSDK {

	/**
	 * 按名称取分享平台，没有该平台时返回 null
	 * */
	public static Platform getPlatform(Context context, String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		} else if (WhatsApp.NAME.equals(name)) {
			return new WhatsApp(context);
		}
		return null;
	}
}
