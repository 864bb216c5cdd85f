// Stand-in for the ShareSDK WechatMoments platform (not served here): shares to the WeChat app.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 微信朋友圈
 */
public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected String getAppPackage() {
		// Same intent as Wechat; nothing targets Moments.
		return "com.tencent.mm";
	}
}
