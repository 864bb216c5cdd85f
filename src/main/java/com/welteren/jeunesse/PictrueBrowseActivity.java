/*
 * Browses a list of image paths full screen, starting at the page index given in the intent.
 * Selecting a page uses the cached file when it exists and the view is still empty. An empty path
 * shows a placeholder, and any other path is downloaded on a thread, saved to the cache and posted
 * with its page index to handler_img. Page views are found by a tag equal to their path string.
 * onResume delays a page switch so the first page gets a selection event.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.welteren.jeunesse.adapter.HackyViewPager;
import com.welteren.jeunesse.adapter.PhotoBrowserPagerAdapter;
import com.welteren.jeunesse.utils.BitmapUtils;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import uk.co.senab.photoview.PhotoView;

public class PictrueBrowseActivity extends Activity {

	private ViewPager mViewPager;
	private int currentIndex;
	private PhotoBrowserPagerAdapter  adapter;
	private ArrayList<String> list;
	private PhotoView currentPhotoView;
	private Handler handler_img;
	private SharedPreferences sp;
	/**
	 * Cache directory prefix, reread from preferences on every selection and joined by plain
	 * concatenation, e.g. "/c/" + "img/a.jpg" gives "/c/img/a.jpg".
	 */
	private String CATCH_IMAGE;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The pager itself is the whole content view, with no layout file.
		mViewPager = new HackyViewPager(this);
		setContentView(mViewPager);
		initHandler();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		Intent intent = getIntent();
		list = intent.getStringArrayListExtra("list");
		currentIndex = intent.getIntExtra("currentIndex", 0);
		mViewPager.setBackgroundColor(Color.parseColor("#363636"));
		adapter = new PhotoBrowserPagerAdapter(this, list,
				mViewPager, currentIndex);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);

	}
	
	private void initHandler(){
		handler_img = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Looks up the current page's view by its path tag.
				currentPhotoView = (PhotoView) mViewPager
						.findViewWithTag(list.get(currentIndex));
				// Results for a page the user has already left are dropped; for example, a
				// download for page 2 that finishes while page 3 is shown is ignored.
				if (msg.arg1 == currentIndex) {
					String path = (String) msg.obj;
					// Decodes the cached file at 320x480 bounds.
					Bitmap bitmap = BitmapUtils.getBitmap(path, 320, 480);
					if (bitmap != null) {
						try {
							currentPhotoView.setImageBitmap(bitmap);
						}catch (Exception e) {}
					}
				}
			}
		};
	}
	
	@Override
    protected void onResume() {
        // switch pages after a short delay so that onPageSelected loads the current image
        new Handler().postDelayed(
        	new Runnable() {
	        	@Override
	        	public void run() {
	        		// Selecting page 0 while already on page 0 does not fire onPageSelected. The
	        		// pager therefore hops to page 1 and back to force the first image to load;
	        		// with a single image there is no page 1, so the page is selected directly.
	        		if (currentIndex == 0) {
	        			mViewPager.setCurrentItem(1, false);
	        			mViewPager.setCurrentItem(0, false); 
	        			if (list.size() == 1) {
	        				onPageChangeListener.onPageSelected(0);
	        			}
	        		} else {
	        			mViewPager.setCurrentItem(currentIndex, false);
	        		}
	        	}
        	}, 100);
        // The posted runnable runs about 100 ms after this call returns.
        super.onResume();
    }
	
	public void loadImage(final Handler handler ,final String imgurl,final String CATCH_IMAGE,final int width , final int height ,final int pageIndex){
		new Thread(
				new Runnable() {
					public void run() {
						// Binds the message to the handler passed in, so sendToTarget delivers it
						// there.
						Message msg = Message.obtain(handler);
						try {
							HttpEntity entity = NetWork.getEntity(Const.CLOD_URL+imgurl, null, NetWork.TYPE_GET);
							// No entity, or a path with a ".." segment, means nothing is written
							// to the cache.
							if (entity == null || !hasNoParentSegments(imgurl)) {
								msg.obj = null;
								msg.what = 0;
							} else {
								byte[] data = EntityUtils.toByteArray(entity);
								Bitmap bitmap = BitmapUtils.getBitmap(data,width, height);
								// The cache file mirrors the image path under the cache prefix.
								String cachePath = CATCH_IMAGE + imgurl;
								File file = new File(cachePath);
								BitmapUtils.save(bitmap, file);
								msg.obj = cachePath;
								// Tags the result with its page so the handler can match it
								// against currentIndex.
								msg.arg1 = pageIndex;
							}
						} catch (IOException e) {
							msg.what = 0;
						}
						msg.sendToTarget();
					}
				}
			).start();
	}
	
	/**
	 * Turns backslashes into slashes, splits on '/', and returns false for null or any ".."
	 * segment: "a/../b" and "a\..\b" give false, while "a/b..c" gives true.
	 */
	private static boolean hasNoParentSegments(String path) {
		if (path == null) {
			return false;
		}
		for (String part : path.replace('\\', '/').split("/")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}
	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		
		@Override
		public void onPageSelected(int index) {
			String imgurl = list.get(index);
			CATCH_IMAGE = sp.getString("CATCH_IMAGE", "");
			// The regex "\\\\" matches one backslash, so "img\a.jpg" becomes "img/a.jpg".
			String cachePath = CATCH_IMAGE + imgurl.replaceAll("\\\\", "/");
			File file = new File(cachePath);
			currentPhotoView = (PhotoView) mViewPager
					.findViewWithTag(list.get(index));
			// If the page's view is not yet created, nothing happens and currentIndex is left
			// unchanged.
			if (currentPhotoView != null){
				// The cache is used only for a path without ".." segments whose file exists as a
				// regular file, and only while the view has no drawable.
				if(hasNoParentSegments(imgurl.replaceAll("\\\\", "/"))&&file.exists()&&file.isFile()&&currentPhotoView.getDrawable() == null){
					Bitmap bitmap = BitmapUtils.getBitmap(cachePath, 320, 480);
					currentPhotoView.setImageBitmap(bitmap);
				}else if("".equals(imgurl)){
			    	 currentPhotoView.setImageResource(R.drawable.shangpinbg);
			     }else if(imgurl!=null){
					// A download is started at 500x500 bounds; its result arrives later through
					// handler_img.
					loadImage(handler_img, imgurl.replaceAll("\\\\", "/"), CATCH_IMAGE,500, 500,index);
			    }
				// Updated only once a view was found, which is what handler_img compares arg1
				// against.
				currentIndex = index;
			}
		}

	};

}
