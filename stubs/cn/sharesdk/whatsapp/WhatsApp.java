// Stand-in for the ShareSDK WhatsApp platform (not served here): shares to the WhatsApp app.
package cn.sharesdk.whatsapp;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * WhatsApp
 */
public class WhatsApp extends Platform {

	public static final String NAME = "WhatsApp";

	public WhatsApp(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected String getAppPackage() {
		return "com.whatsapp";
	}
}
