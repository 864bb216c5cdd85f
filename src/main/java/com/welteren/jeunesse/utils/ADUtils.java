/*
 * Loads images as Bitmaps over HTTP, keeping a file cache under the app's external storage folder,
 * and wraps Gson for JSON conversion. loadImage first checks the cache path with getCacheFile and
 * reads it through BitmapUtils. On a miss it downloads CLOD_URL plus the same relative url with
 * getData and saves the result. getData buffers the whole response body with readInputStream
 * before decoding it.
 */
package com.welteren.jeunesse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.welteren.jeunesse.entity.LoopImageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ADUtils {
	
	/**
	 * Ends with a slash, so relative urls are appended straight onto it; loadImage and
	 * getCacheFile build the cache path by that same concatenation.
	 */
	private static String rootPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/android/data/"+"com.welteren.jeunesse/";

	/**
	 * Returns null when the response code is not 200 or the bytes do not decode; connection and
	 * read errors are thrown to the caller.
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getData(String url_address) throws Exception {
		Bitmap bitmap=null;
		//生成URL对象
		URL url=new URL(url_address);
		//得到连接对象
		HttpURLConnection conn=(HttpURLConnection) url.openConnection();
		try {
			//设置连接超时时间
			conn.setConnectTimeout(5000);
			//设置请求类型为Get请求
			conn.setRequestMethod("GET");
			//获取响应码
			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				//得到输入流
				InputStream inputStream=conn.getInputStream();
				//获取字节数组
				byte[] bytes=readInputStream(inputStream);
				bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
			}
		} finally {
			//断开连接，也关闭输入流
			conn.disconnect();
		}
		return bitmap;

	}
	//根据路径加载图片，并适应imageview大小
	public static Bitmap loadImage(String url,int width,int heigh){
		// The server address and the cache file share the relative url, so one url maps to one
		// remote image and one local file.
		String path=Const.CLOD_URL+url;
		File file=getCacheFile(url);
		Bitmap bm=null;
		//先从sdcard缓存中读取图片
		if(file!=null){
			// The cache is read only when the url resolves inside rootPath; a missing or
			// undecodable file leaves bm null and falls through to the download.
			bm= BitmapUtils.getBitmap(rootPath+url, width, heigh);
		}
		if(bm==null){
			//下载图片
			try {
				bm=getData(path);
				//保存图片到sdcard中
				if(file!=null){
					// The downloaded bitmap is written back to the same path read above, so the
					// next call for this url is served from disk.
					BitmapUtils.save(bm, file);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any download or save failure is printed and reported to the caller as a null
				// bitmap.
				bm=null;
			}
		}
		return bm;
	}

	/**
	 * Both paths are canonicalized, and the target must start with the base plus a separator, so a
	 * url like "../x.jpg" resolving outside rootPath returns null and disables caching for it.
	 */
	private static File getCacheFile(String url){
		try {
			String base=new File(rootPath).getCanonicalPath();
			File file=new File(rootPath+url);
			String target=file.getCanonicalPath();
			if(target.startsWith(base+File.separator)){
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 从输入流中获取字节数组
	 * @param inputStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readInputStream(InputStream inputStream) throws Exception  {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len=0;
		// Copies in 1024-byte chunks until read returns -1, so the whole body is held in memory.
		while( (len=inputStream.read(buffer)) != -1){
			bout.write(buffer, 0, len);
		}
		// The stream is closed here, so callers must not use it afterwards.
		inputStream.close(); 
		return bout.toByteArray();
	}

	/**
	 * json解析
	 * */
	/**
	 * 对象转json
	 * @param object
	 * @return
	 */
	public static String toJson(Object object){
		// A new Gson is built on every call.
		Gson gson=new Gson();
		return gson.toJson(object);
	}

	//把字符串转成list
	public static List<LoopImageItem> fromJson(String jsonStr) throws Exception {
		Gson gson=new Gson();
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// LoopImageItem objects instead of generic maps.
		Type listType=new TypeToken<List<LoopImageItem>>(){}.getType();
		return gson.fromJson(jsonStr, listType);
	}

}
