/*
 * Loads bitmaps by path from three tiers: an in-memory map of soft references, a local cache
 * directory, and last a background download. loadImage answers at once from the first two tiers;
 * on a miss it queues an ImageLoadTask, wakes the single worker thread and returns null. The
 * worker downloads Const.CLOD_URL plus the path, decodes a scaled bitmap, fills the memory cache,
 * writes files to disk and posts the task to a Handler, so the Callback runs on the thread that
 * built the loader. The queue and cache are used by both threads, hence the synchronized wrappers.
 */
package com.welteren.jeunesse.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.welteren.jeunesse.utils.BitmapUtils;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class AsyncImageLoader {
    private Activity activity;
    private List<ImageLoadTask> tasks;
    /**
     * Read by the worker and cleared by quit; once false the worker exits after its current
     * download.
     */
    private boolean isLoop = true;
    private Thread workThread;
    private Handler handler;
    /**
     * Soft references allow entries to be cleared under memory pressure; loadImage drops entries
     * whose bitmap is gone.
     */
    private Map<String, SoftReference<Bitmap>> caches;
    private SharedPreferences sp;
    /**
     * Both directory prefixes are read from the default SharedPreferences once at construction, so
     * later preference changes are not seen.
     */
    private String CATCH_IMAGE;
    private String CATCH_THUMBNAIL;


    // 回调接口
    public interface Callback {
        /**
         * Also called with a null bitmap when the download returned no entity.
         */
        void imageLoaded(String path, Bitmap bitmap);
    }

    public AsyncImageLoader(final Callback callback, Activity activity) {
        // Both are shared by the UI thread and the worker.
        tasks = Collections.synchronizedList(new ArrayList<ImageLoadTask>());
        caches = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        sp = PreferenceManager.getDefaultSharedPreferences(activity);
        CATCH_IMAGE = sp.getString("CATCH_IMAGE", "");
        CATCH_THUMBNAIL = sp.getString("CATCH_THUMBNAIL", "");
        this.activity = activity;
        // Created without a Looper argument, so it is bound to the constructing thread and
        // callbacks run there, not on the worker.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ImageLoadTask task = (ImageLoadTask) msg.obj;
                callback.imageLoaded(task.path, task.result);
            }
        };
        workThread = new Thread() {
            @Override
            public void run() {
                while (isLoop) {
                    while (isLoop && !tasks.isEmpty()) {
                        // Oldest request first.
                        ImageLoadTask task = tasks.remove(0);
                        try {
                            HttpEntity entity = NetWork.getEntity(Const.CLOD_URL + task.path, null, NetWork.TYPE_GET);
                            if (entity == null) {
                                task.result = null;
                            } else {
                                //获取到网络加载的图片字节流后进行图片压缩获取bitmap
                                byte[] bytes = EntityUtils.toByteArray(entity);
                                // Both bounds use task.width, so the bitmap is decoded against a
                                // square size.
                                task.result = BitmapUtils.getBitmap(bytes, task.width, task.width);
                                //加入到HashMap缓存中
                                caches.put(task.path, new SoftReference<Bitmap>(task.result));
                                // A path containing a ".." segment is still decoded and cached in
                                // memory, but is never written to disk, so the file names stay
                                // under the two cache directory prefixes.
                                if (!hasParentSegment(task.path)) {
                                    //保存缩略图到本地文件
                                    File file = new File(CATCH_THUMBNAIL + task.path);
                                    Bitmap bitmap = BitmapUtils.getBitmap(bytes, task.width, task.width);
                                    BitmapUtils.save(bitmap, file);
                                    //保存原图到本地文件
                                    file = new File(CATCH_IMAGE + task.path);
                                    BitmapUtils.save(bytes, file);
                                }


                            }
                            // Posted even when result is null; an IOException skips this, so that
                            // path gets no callback and, having left the queue, is only tried
                            // again on a later loadImage call.
                            Message msg = Message.obtain(handler, 1, task);
                            msg.sendToTarget();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!isLoop) {
                        break;
                    }
                    // Inside this anonymous Thread, this is workThread itself, the same monitor
                    // that loadImage and quit notify.
                    synchronized (this) {
                        try {
                            // Checked under the lock that notify takes, so a task added or a quit
                            // since the loop's check is not missed.
                            if (isLoop && tasks.isEmpty()) {
                                wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };

        workThread.start();
    }

    public Bitmap loadImage(String path, int width, int default_pic) {
        Bitmap result;
        // A null or empty path decodes the default resource and never queues a download.
        if ("".equals(path) || path == null) {
            result = BitmapFactory.decodeResource(activity.getResources(), default_pic);
        } else {
            //通过HashMap获取缓存对象
            if (caches.containsKey(path))
            {
                // The key can exist after its soft reference was cleared; the entry is then
                // removed and the disk cache is tried.
                result = caches.get(path).get();
                if (result != null)
                    return result;
                else
                    caches.remove(path);

            }
            //从本地缓存文件读取图片
            String path_view=path.replaceAll("\\\\", "/");
            result = BitmapUtils.getBitmap(CATCH_IMAGE+path_view, width, width);
            if (result != null)
                return result;
            else {
                ImageLoadTask task = new ImageLoadTask();
                task.path = path;
                task.width = width;
                task.default_pic = default_pic;
                // contains relies on ImageLoadTask.equals, which compares paths only, so a path
                // already queued is not queued again even with another width.
                if (!tasks.contains(task) && !"".equals(path) && path != null) {
                    tasks.add(task);
                    synchronized (workThread) {
                        workThread.notify();
                    }
                }
                // null means the image is pending; the Callback delivers it later.
                return null;
            }
        }


        return result;
    }

    class ImageLoadTask {
        private String path;
        private int width;
        private int default_pic;
        private Bitmap result;

        @Override
        public boolean equals(Object o) {
            ImageLoadTask task = (ImageLoadTask) o;
            return this.path.equals(task.path);
        }

    }

    private static boolean hasParentSegment(String path) {
        // Splits on both slash kinds, so "img/../x.png" and "img\\..\\x.png" both return true.
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    public void quit() {
        // Notifying after clearing the flag wakes a waiting worker so it sees the flag and exits;
        // a download in progress finishes first.
        isLoop = false;
        synchronized (workThread) {
            workThread.notify();
        }
    }
}
