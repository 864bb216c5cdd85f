/*
 * Decodes pictures from bytes or files at a reduced size and writes bitmaps or raw bytes to files.
 * Decoding runs twice: once for the bounds only, then with the power-of-two sample that sampleSize
 * picks. Saving writes a temporary file in the target's directory and renames it onto the target.
 */
package com.welteren.jeunesse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：按尺寸压缩读取、保存到文件
 */
public class BitmapUtils {

	/**
	 * 从字节数组读取图片，按 width、height 缩小
	 * @return 不能解析时返回 null
	 * */
	public static Bitmap getBitmap(byte[] data, int width, int height) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass allocates no pixels; it fills only outWidth and outHeight, which
		// stay non-positive when the data is not an image.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// e.g. 4000x3000 asked for 1000x750: sample 2 (2000x1500 fits), then 4 (1000x750 still
		// fits); 8 would give 500 < 1000, so the result is 4.
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, width, height);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	/**
	 * 从文件读取图片，按 width、height 缩小
	 * @return 文件不存在或不能解析时返回 null
	 * */
	public static Bitmap getBitmap(String path, int width, int height) {
		if (path == null || "".equals(path)) {
			return null;
		}
		File file = new File(path);
		// isFile is false both for a missing path and for a directory; both return null.
		if (!file.isFile()) {
			return null;
		}
		try {
			return getBitmap(readFile(file), width, height);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 保存图片到文件（png 文件保存为 PNG，其余为 JPEG），父目录不存在时创建
	 * */
	public static void save(Bitmap bitmap, File file) throws IOException {
		if (bitmap == null || file == null) {
			return;
		}
		makeParent(file);
		// Only the extension picks the format; anything other than .png becomes JPEG at quality
		// 90, and PNG ignores the quality.
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		// The temporary file sits in the target's own directory, so the rename stays within one
		// file system.
		File tmp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
		FileOutputStream fos = new FileOutputStream(tmp);
		try {
			bitmap.compress(format, 90, fos);
			fos.flush();
		} finally {
			// The stream is closed before replace, so all data is written out before the rename.
			fos.close();
		}
		replace(tmp, file);
	}

	/**
	 * 保存字节数据到文件，父目录不存在时创建
	 * */
	public static void save(byte[] data, File file) throws IOException {
		if (data == null || file == null) {
			return;
		}
		makeParent(file);
		File tmp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
		StreamUtils.save(new ByteArrayInputStream(data), tmp, null);
		replace(tmp, file);
	}

	/**
	 * 写好的临时文件改名为目标文件：缓存文件一出现就是完整的，
	 * 另一线程按"文件存在"读取时不会读到写了一半的图片
	 * */
	private static void replace(File tmp, File file) throws IOException {
		// On failure the temporary file is deleted and the caller gets an IOException.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("无法保存文件：" + file.getAbsolutePath());
		}
	}

	private static byte[] readFile(File file) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StreamUtils.readData(new FileInputStream(file), bos, null);
		return bos.toByteArray();
	}

	private static void makeParent(File file) throws IOException {
		File parent = file.getParentFile();
		// A bare file name has no parent, so nothing is created.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("无法创建目录：" + parent.getAbsolutePath());
		}
	}

	/**
	 * 计算缩小倍数：取 2 的幂，缩小后仍不小于 width x height
	 * */
	private static int sampleSize(int outWidth, int outHeight, int width, int height) {
		int sample = 1;
		// A non-positive target means decoding at full size.
		if (width <= 0 || height <= 0) {
			return sample;
		}
		// Doubles the sample while halving once more would still cover both target dimensions.
		while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}
}
