// Stand-in for ShareContentCustomizeCallback of ShareSDK's OnekeyShare (not served here).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 按平台定制分享内容的回调
 */
public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
