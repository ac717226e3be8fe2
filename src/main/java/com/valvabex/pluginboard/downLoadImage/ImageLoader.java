/*
 * Loads network images into ImageViews, keeping one shared instance that getInstance creates
 * lazily. That instance holds a memory cache and a thread pool sized to the processor count.
 * display shows a cached bitmap at once, or the default drawable while a pool thread downloads the
 * image. After downloading, the thread posts the bitmap to the UI thread only if the view still
 * wants that url. It caches the downloaded bitmap in either case. When radius is above 0, each
 * bitmap that is shown is first passed through ImageTransform.transform; the cache keeps the
 * untransformed one.
 */
package com.valvabex.pluginboard.downLoadImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valvabex.spileboard.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private static ImageLoader instance = null;

    ImageMemoryCache memoryCache;
    ExecutorService executor;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ImageLoader() {
        memoryCache = new ImageMemoryCache();
        executor = Executors.newFixedThreadPool
                (Runtime.getRuntime().availableProcessors());
    }

    //显示图片，radius 大于 0 时先对图片做变换
    public void display(final int radius, final Context context, final String url, final ImageView
            imageView) {
        // The tag records the url this view currently wants. If a later call re-tags the view,
        // downloads from earlier calls see a different url and don't draw over it.
        imageView.setTag(url);
        //先在内存里查找是否已经有这张图片了
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(radius > 0 ? ImageTransform.transform(context, bitmap, radius) : bitmap);
        } else {
            //如果没有，则显示默认背景图片
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.paf_bills_default_notype);
            imageView.setImageBitmap(radius > 0 ? ImageTransform.transform(context, bitmap, radius) : bitmap);

            //用弱引用持有activity
            final WeakReference activityRef = new WeakReference<Activity>((Activity) context);

            //启动线程下载图片
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = download(url);
                    // A null bitmap (failed download or undecodable data) leaves the default image
                    // up and caches nothing.
                    if (bitmap != null) {
                        if (imageView.getTag().equals(url)) {
                            // The transform runs on the pool thread, not on the UI thread.
                            final Bitmap shown = radius > 0 ? ImageTransform.transform(context, bitmap, radius) : bitmap;
                            //先找到我们的activity
                            Activity activity = (Activity) activityRef.get();
                            if (activity != null) {
                                final Bitmap b = shown;
                                activity.runOnUiThread(new //在ui线程更新imageView
                                        Runnable() {
                                    @Override
                                    public void run() {
                                        // The tag is checked again because the view may be
                                        // re-tagged between posting this Runnable and its running.
                                        if (url.equals(imageView.getTag())) {
                                            imageView.setImageBitmap(b);
                                        }
                                    }
                                });
                            }
                        }
                        //不论是否显示都缓存到内存
                        memoryCache.put(url, bitmap);
                    }
                }
            });
        }
    }

    /**
     * Returns null on any exception while connecting or reading, as well as when BitmapFactory
     * cannot decode the stream.
     */
    private Bitmap download(String urlStr) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            bitmap = BitmapFactory.decodeStream(con.getInputStream());
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
