/*
 * Adds an in-memory Bitmap cache keyed by URL on top of CMWebImage downloads. getBitmap returns a
 * cached bitmap, or decodes the downloaded file, scaled down when setDm gave a target size.
 * Otherwise it returns the default while the download is queued.
 */
package com.evmeria.ccb.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public class CMWebImageWithCache extends CMWebImage{
	/**
	 * Entries are never removed, so every decoded bitmap stays referenced.
	 */
	private Hashtable<String, Bitmap> mImageCache = new Hashtable<String, Bitmap>();
	private int mnwidth = 0;
	private int mnheight = 0;
	public CMWebImageWithCache(IMNotify.IMGetImageListener pListener) {
		super(pListener);
	}
	
	public Bitmap getBitmap(String url) {
		return getBitmap(url, null);
	}
	
	public Bitmap getBitmap(String url, Bitmap def) {
		// A literal "null" string is treated like a missing URL.
		if (url == null || url.length() == 0 || url.equals("null")) {
			return def;
		}
		
		if (mImageCache.containsKey(url)) {
			return mImageCache.get(url);
		}
		else {
			Bitmap bmp = null;
			// False means the file is not on disk yet and a download was queued, so def is
			// returned and the caller asks again after OnFinish.
			if (GetFromUrl(url)) {
				String spath = GetFilePath(url);
				if (mnwidth != 0 && mnheight != 0) {
					// read the image size first, then decode with a sample size fitting the target dimensions
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					bmp = BitmapFactory.decodeFile(spath, opts);
					// The larger ratio is rounded to the nearest integer. A 1000x600 image with a
					// 300x300 target gives 3.33 and 2.0, so the sample size is 3; a ratio of 2.6
					// would give 3.
					float inw = (float)opts.outWidth / mnwidth;
					float inh = (float)opts.outHeight / mnheight;
					if (inh > inw) {
						inw = inh;
					}
					if (inw > (int)inw + 0.5) {
						opts.inSampleSize = (int)inw + 1;
					}
					else {
						opts.inSampleSize = (int)inw;
					}
					opts.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(spath, opts);
				}
				else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					bmp = BitmapFactory.decodeFile(spath);
				}
				if (bmp != null) {
					mImageCache.put(url, bmp);
					def = bmp;
				}
			}
		}
		return def;
	}

	/**
	 * Both must be non-zero to scale. Bitmaps already cached keep the size they were decoded at.
	 */
	public void setDm(int width, int height) {
		mnwidth = width;
		mnheight = height;
	}
}
