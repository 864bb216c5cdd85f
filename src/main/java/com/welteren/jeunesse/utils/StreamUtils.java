package com.welteren.jeunesse.utils;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * 读取输入流，并写入到输出流
	 * @param is 流输入
	 * @param os 输出
	 * @param handler 未使用
	 * */
	public static void readData(InputStream is, OutputStream os, Handler handler) throws IOException{
		
		// A null stream returns at once, leaving the other one open.
		if (is == null || os == null) {
			return;
		}
		
		BufferedInputStream fileIn = new BufferedInputStream(is);
		BufferedOutputStream fileOut = new BufferedOutputStream(os);
		
		byte[] buf = new byte[1024];
		int len;
		try {
			while((len =  fileIn.read(buf))!= -1){
				fileOut.write(buf, 0, len);
				fileOut.flush();
			}
		} finally {
			// The caller's streams are closed here, after a failed copy too, and cannot be reused.
			fileOut.close();
			fileIn.close();
			os.close();
			is.close();
		}
	}
	
	/**
	 * 保存数据到文件
	 * @param is 输入流
	 * @param file 保存的文件
	 * @param handler 未使用
	 * */
	public static void save(InputStream is,File file, Handler handler) throws IOException{
		if (is == null || file == null) {
			return;
		}
		// Creates or truncates the file; readData closes it.
		FileOutputStream fileOut = new FileOutputStream(file);
		readData(is, fileOut, handler);
	}
}
