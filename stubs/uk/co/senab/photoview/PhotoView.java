// Stand-in for PhotoView of the PhotoView zoom library (not served here): a plain ImageView without zooming.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示大图的 ImageView
 */
public class PhotoView extends ImageView {

	/**
	 * No pinch zoom here, unlike PhotoView.
	 */
	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
