// Stand-in for Platform of ShareSDK (cn.sharesdk.framework, not served here): shares text and link through the platform's app with ACTION_SEND.
package cn.sharesdk.framework;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 分享平台
 */
public abstract class Platform {

	private Context context;

	protected Platform(Context context) {
		this.context = context;
	}

	/** 平台名称 */
	public abstract String getName();

	/** 平台应用的包名 */
	protected abstract String getAppPackage();

	/**
	 * 把文字和链接交给平台的应用发送
	 * */
	public void share(ShareParams params) {
		String text = params.getText() == null ? "" : params.getText();
		String url = params.getUrl();
		if (url != null && !"".equals(url) && !text.contains(url)) {
			text = "".equals(text) ? url : text + " " + url;
		}
		// Only text, URL and subject go into a plain ACTION_SEND intent; imagePath and shareType
		// are stored but never read, unlike ShareSDK, which shares through each platform's own
		// SDK.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (params.getTitle() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		}
		intent.setPackage(getAppPackage());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有安装" + getName() + "客户端", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分享的内容
	 */
	public static class ShareParams {
		private String text;
		private String title;
		private String imagePath;
		private String url;
		private int shareType;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}
}
