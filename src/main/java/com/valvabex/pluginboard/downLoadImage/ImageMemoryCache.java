/*
 * Wraps an LruCache of bitmaps keyed by URL string, capped at a quarter of the VM's maximum heap
 * and measured in kilobytes.
 */
package com.valvabex.pluginboard.downLoadImage;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageMemoryCache{
	LruCache cache;
	public ImageMemoryCache(){
		initCache();
	}

	private void initCache() {
		int maxMemory=(int) (Runtime.getRuntime().maxMemory()/1024);
		// With a 262144 KB maximum heap the cap is 65536 KB.
		int size=maxMemory/4;
		cache=new LruCache(size){
			@Override
			protected int sizeOf(Object key, Object value) {
				return bitmapSize((String) key,(Bitmap) value);
			}
			//返回bitmap的大小
			protected int bitmapSize(String key, Bitmap bitmap) {
				// A bitmap 500 rows high with 4000 row bytes counts as 2000000/1024 = 1953 KB;
				// integer division counts one under 1 KB as 0.
				return bitmap.getRowBytes()*bitmap.getHeight()/1024;
			}
		};
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url,bitmap);
	}

	public Bitmap get(String url) {
		return (Bitmap) cache.get(url);
	}
}
