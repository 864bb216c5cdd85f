/*
 * Starts system camera, gallery, crop and audio activities, and decodes the images they return.
 * Camera and crop intents write to the shared Const.photoUri file instead of returning data. After
 * the result comes back, the caller decodes it with getCropAndDraw or getPictrueFromCamera. The
 * recorder and player helpers follow the MediaRecorder and MediaPlayer state order and release the
 * object when stopping, so each instance serves one session.
 */
package com.welteren.jeunesse.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

//调用系统相关功能工具
public class CallSystemTools {

    /**
     * 从系统相册选择图片
     *
     * @param activity
     * @param requestCode
     */
    public static void callSystemPhoto(Activity activity, int requestCode) {
        // The picked image's content URI comes back through onActivityResult with requestCode, for
        // getSystemPhotoResult to read.
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(i, requestCode);
    }


    /**
     * 获得图片并压缩
     *
     * @param activity
     * @param data
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getSystemPhotoResult(Activity activity, Intent data, int width, int height) {
        Uri uri = data.getData();
        // The MediaStore DATA column of the returned URI gives the file path that is decoded
        // below.
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();

        cursor.getString(0);
        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.getString(2);
        cursor.getString(3);
        cursor.close();
        // Two-pass decode: the first pass fills only outWidth and outHeight, the second decodes at
        // the chosen sample size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
        int widthRatio = opts.outWidth / width;
        int heightRatio = opts.outHeight / height;
        // The larger integer ratio is used so both sides fit; 3000x2000 into 1000x1000 gives
        // ratios 3 and 2, so inSampleSize is 3. Ratios below 1 give 0, which the decoder treats as
        // no scaling, and a width or height of 0 throws ArithmeticException.
        int inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
        opts.inSampleSize = inSampleSize;
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(imgPath, opts);

        return bitmap;
    }


    /**
     * 从图库中选择图片并裁剪
     *
     * @param fragment
     * @param requestCode
     */
    public static void callPhotoAndCrop(Fragment fragment, int requestCode) {
        // Crop output goes to Const.photoUri as a 500x500 JPEG rather than into the result intent,
        // since return-data is false.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 500);// 输出图片大小
        intent.putExtra("outputY", 500);
        intent.putExtra("scale", true);

        intent.putExtra("return-data", false);// 是否返回bitmap格式数据，如果为true，返回的固定的图片。
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Const.photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出格式
        intent.putExtra("noFaceDetection", false);// 脸部识别
        fragment.startActivityForResult(intent, requestCode);
    }
    /**
     * 调用系统照相
     *
     * @param activity
     * @param requestCode
     */
    public static void callCamera(Activity activity, int requestCode) {
        Intent takePhotoIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size photo to Const.photoUri, overwriting any earlier one.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Const.photoUri);
        activity.startActivityForResult(takePhotoIntent, requestCode);
    }

    /**
     * 调用系统照相
     *
     * @param fragment
     * @param requestCode
     */
    public static void callCamera(android.support.v4.app.Fragment fragment, int requestCode) {
        Intent takePhotoIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Const.photoUri);
        // Unlike the Activity overload, this one also requests JPEG output.
        takePhotoIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出格式
        fragment.startActivityForResult(takePhotoIntent, requestCode);
    }
    /**
     * 裁剪照片
     *
     * @param fragment
     * @param requestCode
     */
    public static void cropPhoto(android.app.Fragment fragment, int requestCode) {
        // Crops the image already at Const.photoUri and writes the 300x300 result back to the same
        // URI, so it is meant to follow a camera capture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Const.photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);// 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Const.photoUri);
        intent.putExtra("return-data", false);// 是否返回bitmap格式数据，如果为true，返回的固定的图片。
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出格式
        intent.putExtra("noFaceDetection", true);// 脸部识别
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 读取裁剪后的照片
     *
     * @param activity
     */
    public static Bitmap getCropAndDraw(Activity activity) {
        Bitmap bitmap = null;
        try {

            // Decodes the file at full size; if opening fails, the IOException is logged and null
            // is returned.
            InputStream in = activity.getContentResolver().openInputStream(Const.photoUri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();

        } catch (IOException e) {
            Log.i("error", "FileNotFoundException");
        }
        return bitmap;
    }

    /**
     * 直接使用bitmap填充图片
     *
     * @param activity
     * @param iv
     * @param width
     * @param height
     */
    public static Bitmap getPictrueFromCamera(Activity activity, ImageView iv, int width, int height) {

        Bitmap bitmap = null;
        try {
            // 获取图片显示在ImageView中
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The first stream is used up by the bounds-only decode, so a second stream is opened
            // for the real decode.
            InputStream in = activity.getContentResolver().openInputStream(Const.photoUri);
            bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int widthRatio = opts.outWidth / width;
            int heightRatio = opts.outHeight / height;
            // Same rule as getSystemPhotoResult: the larger of the two integer ratios becomes the
            // sample size.
            int inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
            opts.inSampleSize = inSampleSize;
            opts.inJustDecodeBounds = false;
            in = activity.getContentResolver().openInputStream(Const.photoUri);
            bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            // CENTER_INSIDE scales the bitmap to fit the view without cropping.
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setImageBitmap(bitmap);

        } catch (IOException e) {
            Log.i("error", "FileNotFoundException");
        }

        return bitmap;

    }

    /**
     * 开始录音
     *
     * @param mRecorder
     * @param soundUrl
     * @return whether recording started
     */
    public static boolean startRecord(MediaRecorder mRecorder, String soundUrl) {
        // MediaRecorder needs this order: audio source, then output format, then file and encoder,
        // then prepare and start. Setting them out of order throws IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setOutputFile(soundUrl);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 准备、开始
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // On failure the recorder is left unreleased, and the caller only receives false.
            return false;
        }
        return true;
    }

    /**
     * 停止录音
     *
     * @param mRecorder
     */
    public static void stopRecord(MediaRecorder mRecorder) {
        try {
            mRecorder.stop();
        } catch (Exception e) {
            Log.e("error", "录音停止失败");
        }
        // Runs even if stop fails, so the recorder cannot be reused and a new one is needed for
        // the next recording.
        mRecorder.release();
    }

    /**
     * 播放录音
     *
     * @param mPlayer
     * @param soundUrl
     */
    public static void startPlayRecorder(MediaPlayer mPlayer, String soundUrl) {
        try {
            // Data source, then a synchronous prepare, then start; any failure is only logged, so
            // the caller cannot tell whether playback began.
            mPlayer.setDataSource(soundUrl);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            Log.e("tag", "播放失败");

        }
    }

    /**
     * 停止播放录音
     *
     * @param mPlayer
     */
    public static void stopPlayRecorder(MediaPlayer mPlayer) {
        try {
            mPlayer.stop();
        } catch (Exception e) {
            Log.e("error", "播放停止失败");
        }
        // Release always follows stop, so a new MediaPlayer is needed to play again.
        mPlayer.release();
    }

    /**
     * 获取file文件的byte[]数组
     * @param file
     * @return
     */
    public static byte[] getBytesFromFile(File file){
        byte[] ret = null;
        // A null file or a read error both give a null result.
        if(file == null){
            ret=null;
        }else{
            try {

                FileInputStream in = new FileInputStream(file);
                // The output buffer starts at 4096 bytes and grows as the 1024-byte chunks are
                // appended.
                ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
                byte[] b = new byte[1024];
                int n;
                while((n = in.read(b))!=-1){
                    out.write(b,0,n);
                }
                in.close();
                out.close();
                ret = out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
