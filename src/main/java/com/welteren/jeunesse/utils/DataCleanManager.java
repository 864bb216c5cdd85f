/*
 * Empties the app's internal and external cache directories, or any given directory, by deleting
 * every file in the tree. All directories, the top one and every subdirectory, are kept.
 */
package com.welteren.jeunesse.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	/**
	 * 清除本应用的缓存：内部缓存（/data/data/包名/cache）和外部缓存（包名/cache）
	 * */
	public static void cleanApplicationData(Context context) {
		cleanInternalCache(context);
		cleanExternalCache(context);
	}

	/**
	 * 清除本应用内部缓存
	 * */
	private static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除外部存储上本应用的缓存
	 * */
	private static void cleanExternalCache(Context context) {
		// The external cache is touched only while storage is mounted; a null getExternalCacheDir
		// is still possible and deleteFilesByDirectory returns on it.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 清除自定义目录下的文件（图片、录音缓存），目录本身保留
	 * */
	public static void cleanCustomCache(String filePath) {
		if (filePath == null || "".equals(filePath)) {
			return;
		}
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * 删除目录及其子目录下的所有文件，目录保留
	 * */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] items = directory.listFiles();
		// listFiles returns null on an I/O error.
		if (items == null) {
			return;
		}
		for (File item : items) {
			if (item.isDirectory()) {
				deleteFilesByDirectory(item);
			} else {
				// A failed delete is ignored and the walk goes on.
				item.delete();
			}
		}
	}
}
