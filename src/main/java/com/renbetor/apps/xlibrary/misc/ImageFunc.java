/*
 * Loads, downloads and reshapes images. getBitmap and getBitmap2 first look in a shared map of
 * soft references keyed by the image string. On a miss they map an http/https URL to a file in the
 * "images" folder, or take the string as a path, and decode that file scaled toward the requested
 * size. When getBitmap finds no decodable file for a web URL, it queues the job on the ImageLoader
 * singleton. Its pool threads download the file, decode it, may cache it and hand the bitmap to
 * the caller's IImageCallback. The remaining static helpers recolor, mask, resize or watermark
 * bitmaps and open HTTP GET streams.
 */
package com.renbetor.apps.xlibrary.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFunc {

	/**
	 * Shared by both getters, removeBitmapFromMemory and the download tasks, and every access is
	 * inside synchronized(mImageCache). A soft reference can be cleared by the collector, so a
	 * present key may yield null, and readers treat that as a miss.
	 */
	private static HashMap<String, SoftReference<Bitmap>> mImageCache
			= new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Returns the cached or decoded bitmap at once, or null when the file is missing or cannot be
	 * decoded. For a web URL a null return also queues a background download whose bitmap arrives
	 * later through callback, so callers must handle both outcomes.
	 */
	public static Bitmap getBitmap(String imgUrl, IImageCallback callback, int w, int h, boolean saveInMemory) {
		Bitmap bmp = null;
		synchronized (mImageCache) {
			if (mImageCache.containsKey(imgUrl)) {
				bmp = mImageCache.get(imgUrl).get();
				if (bmp != null)
					return bmp;
				mImageCache.remove(imgUrl);
			}
		}

		String path = "";
		// A string containing "http:" or "https:" anywhere is read from its local copy, named by
		// changeUrl2FileName in the images folder. Any other string is used as a file path
		// unchanged.
		if (imgUrl.contains("http:") || imgUrl.contains("https:")) {
			String imageName = changeUrl2FileName(imgUrl);
			path = new StringBuilder(String.valueOf(FileFunc.getFolder("images"))).append(imageName).toString();
		} else
			path = imgUrl;

		bmp = decodeSampledBitmap(path, w, h);
		if (bmp != null) {
			// 只在内存中缓存小图
			if (saveInMemory && (w < 128 || h < 128))
				synchronized (mImageCache) {
					// Either side under 128 qualifies: a 100x600 request is cached, a 200x200 one
					// is not.
					mImageCache.put(imgUrl, new SoftReference<Bitmap>(bmp));
				}
		} else {
			if (imgUrl.indexOf("http://") >= 0 || imgUrl.indexOf("https://") >= 0)
				ImageLoader.getInstance().startUploadTask(imgUrl, w, h, saveInMemory, callback, path);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Same lookup and path mapping as getBitmap, but it decodes through decodeSampledBitmap2 and
	 * never starts a download, so a missing file simply yields null.
	 */
	public static Bitmap getBitmap2(String imgUrl, int w, int h, boolean saveInMemory) {
		Bitmap bmp = null;
		synchronized (mImageCache) {
			if (mImageCache.containsKey(imgUrl)) {
				bmp = mImageCache.get(imgUrl).get();
				if (bmp != null)
					return bmp;
				mImageCache.remove(imgUrl);
			}
		}

		String path = "";
		if (imgUrl.contains("http:") || imgUrl.contains("https:")) {
			String imageName = changeUrl2FileName(imgUrl);
			path = new StringBuilder(String.valueOf(FileFunc.getFolder("images"))).append(imageName).toString();
		} else
			path = imgUrl;

		Log.d("ooxx", ";images:"+path);
		bmp = decodeSampledBitmap2(path, w, h);
		if (bmp != null) {
			// 只在内存中缓存小图
			if ((w < 128 || h < 128) && saveInMemory)
				synchronized (mImageCache) {
					mImageCache.put(imgUrl, new SoftReference<Bitmap>(bmp));
				}
		}
		return bmp;
	}

	/**
	 * Decodes in two passes. With inJustDecodeBounds set, the first pass only fills opt.outWidth
	 * and outHeight, and inSampleSize turns those into a step. The second pass decodes the pixels
	 * at that step. Requests are first capped at 720x1280, and any exception or OutOfMemoryError
	 * returns null.
	 */
	public static Bitmap decodeSampledBitmap(String path, int width, int height) {
		Bitmap bitmap = null;
		if (!new File(path).exists())
			return bitmap;

		if (width > 720)
			width = 720;
		if (height > 1280)
			height = 1280;
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inPurgeable = true;
		try {
			BitmapFactory.decodeFile(path, opt);
			opt.inSampleSize = inSampleSize(opt, width, height);

			opt.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opt);
		} catch (Exception e) {
		} catch (OutOfMemoryError om) {
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Scales the image to fit inside the requested box, keeping its aspect ratio, and never
	 * enlarges it: the scale stays 1 when both sides already fit. A zero width or height is
	 * derived from the other side, and both zero keep the original size.
	 */
	public static Bitmap decodeSampledBitmap2(String path, int width, int height) {
		Bitmap bitmap = null;
		if (!new File(path).exists())
			return bitmap;

		if (width > 720)
			width = 720;
		if (height > 1280)
			height = 1280;
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		try {
			// This decodes every pixel at full size before scaling, unlike decodeSampledBitmap.
			// The same call fills outWidth and outHeight.
			Bitmap bmp = BitmapFactory.decodeFile(path, opt);
			int bmpWidth = opt.outWidth;
			int bmpHeight = opt.outHeight;	// 原始图片

			if (width == 0 && height == 0) {
				width = bmpWidth;
				height = bmpHeight;
			} else if (width == 0) {
				// Width 0 and height 300 on a 1000x800 image gives 300*1000/800 = 375.
				width = height*bmpWidth/bmpHeight;
			} else if (height == 0) {
				height = width*bmpHeight/bmpWidth;
			}

			float scaleWidth = 1f;
			if (bmpHeight > height || bmpWidth > width) {
				// The smaller of the two side factors, so the image fits the request. 1000x800
				// requested as 400x300 gives 300/800 = 0.375, so the result is 375x300.
				if (((float) height)/bmpHeight < ((float) width)/bmpWidth) {
					scaleWidth = ((float) height)/bmpHeight;
				} else {
					scaleWidth = ((float) width)/bmpWidth;
				}
			}
			// Resize图片
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleWidth);
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		} catch (Exception e) {
		} catch (OutOfMemoryError om) {
			System.gc();
		}
		return bitmap;
	}

	/**
	 * Turns the source bounds in opt into an integer sample step for the second decode. The step
	 * starts from the rounded ratio of the shorter side. It is then raised until the source pixel
	 * count divided by 2^step no longer exceeds the requested pixel count.
	 */
	private static int inSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
		final int width = opt.outWidth;
		final int height = opt.outHeight;

		// With both zero the step stays 1, since totalPixels/2 never exceeds totalPixels.
		if (reqWidth == 0 && reqHeight == 0) {
			reqWidth = width;
			reqHeight = height;
		} else if (reqHeight == 0) {
			// Only a zero height is derived: asking 500x0 of a 2000x1000 image gives 500*1000/2000
			// = 250.
			reqHeight = reqWidth*height/width;
		}

		int iss = 1;
		if (width > reqWidth || height > reqHeight) {
			if (width > height)
				iss = Math.round((float)height/reqHeight);
			else
				iss = Math.round((float)width/reqWidth);
		}

		final int totalPixels = width*height;
		final int totalReqPixels = reqWidth*reqHeight;
		// Example: a 2000x1000 image asked for 500x500 starts at round(1000/500) = 2. 2,000,000/4
		// = 500,000 exceeds 250,000, so the step rises to 3, and 2,000,000/8 = 250,000 stops the
		// loop.
		while ((totalPixels/(1<<iss)) > totalReqPixels) {
			iss++;
		}
		return iss;
	}

	// 下载图片到本地
	public static boolean downloadBitmap(String url, String savePath) {
		// Returns true only once the whole body is written. An empty savePath falls back to the
		// same images-folder name that getBitmap reads. Any old file is deleted first, so a
		// non-200 reply leaves no file, and a failed copy deletes the partial one.
		boolean ret = false;
		if (url.length() == 0)
			return false;

		if (savePath.length() == 0) {
			String fileName = changeUrl2FileName(url);
			savePath = new StringBuilder(String.valueOf(FileFunc.getFolder("images"))).append(fileName).toString();
		}
		File file = new File(savePath);
		if (file.exists())
			file.delete();
		byte[] data = new byte[4096];
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = getRequest(url);
			if (is != null) {
				file.createNewFile();
				fos = new FileOutputStream(file);
				int len = is.read(data);
				while (len != -1) {
					fos.write(data, 0, len);
					len = is.read(data);
				}
				fos.flush();
				fos.close();
				is.close();
				ret = true;
			}
		} catch (Exception e) {
			// The success path's own close calls were skipped, so both streams are closed here.
			// closeQuietly ignores null and errors from close.
			closeQuietly(fos);
			closeQuietly(is);
			file.delete();
		}
		return ret;
	}

	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	// 图片上加图
	public static Drawable doodle(Bitmap src, Bitmap watermark) {
		// Copies src into a new ARGB_8888 bitmap and draws watermark centered on its bottom edge.
		// For example, a src 400 wide with a watermark 100 wide puts it at x = 300>>1 = 150. The
		// watermark is recycled, so callers must not reuse it, while src is left untouched.
		Bitmap newBmp = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBmp);
		canvas.drawBitmap(src, 0, 0, null);	// 将原始图片画到新Bitmap上
		canvas.drawBitmap(watermark, (src.getWidth()-watermark.getWidth())>>1,	// 底部居中
				src.getHeight()-watermark.getHeight(), null);
		watermark.recycle();
		return new BitmapDrawable(newBmp);
	}

	public static Bitmap drawable2Bitmap(Drawable d) {
		// Any Drawable that is not a BitmapDrawable makes the cast throw ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) d;
		Bitmap bm = bd.getBitmap();
		return bm;
	}

	// 转为灰度图
	public static Bitmap toGray(Bitmap bitmap) {
		// A color matrix with saturation 0 maps each pixel to gray. The result is RGB_565, which
		// has no alpha channel, so transparency in the source is lost.
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(gray);
		Paint p = new Paint();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		p.setColorFilter(filter);
		c.drawBitmap(bitmap, 0, 0, p);
		return gray;
	}

	/**
	 * 调整图片的大小
	 * @param bmp 图片
	 * @param x 按照宽度调整
	 */
	public static Bitmap toFixed(Bitmap bmp, int x) {
		// A scale above 0.95 returns bmp as is. With x = 480, a 500-wide image gives 0.96 and is
		// kept, while a 600-wide one gives 0.8 and is shrunk to 480.
		float scaleX = (float) x/bmp.getWidth();
		// 仅当图片超出预定宽度5%的时候才重新调整
		if (scaleX > 0.95f)
			return bmp;

		// 调整Matrix
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleX);
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} catch (Exception e) {
		} catch (OutOfMemoryError oom) {
			System.gc();
		}
		// On success the input is recycled, so callers must switch to the returned bitmap. If
		// scaling failed, the input comes back, or null if it was already recycled.
		if (bitmap != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
				System.gc();
			}
		} else {
			if (!bmp.isRecycled())
				bitmap = bmp;
		}
		return bitmap;
	}

	// 生成圆角按钮
	public static Bitmap toRoundCorner(Bitmap bmp, float round) {
		// Paints an opaque rounded rectangle, then draws bmp with SRC_IN so only pixels inside
		// that shape keep the image and the corners stay transparent. round is the corner radius
		// in pixels on both axes.
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, round, round, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return result;
	}

	// 生成圆形按钮
	public static Bitmap toCircle(Bitmap bmp) {
		// Same SRC_IN masking as toRoundCorner, with a centered circle whose radius is half the
		// width. A 200x100 bitmap gets radius 100, which spans its full height, so only the corner
		// areas are cut away.
		Bitmap result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(bmp.getWidth()>>1, bmp.getHeight()>>1, bmp.getWidth()>>1, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);
		return result;
	}

	/**
	 * URL and connection errors from getRequest reach the caller. The stream is closed in finally
	 * once decoding returns.
	 */
	public static Drawable getDrawableFromUrl(String url) throws Exception {
		InputStream is = getRequest(url);
		try {
			return Drawable.createFromStream(is, "00xx");
		} finally {
			closeQuietly(is);
		}
	}

	/**
	 * Drops the entry and returns the bitmap it still held. The result is null when there was no
	 * entry or the reference had been cleared. The bitmap is not recycled.
	 */
	public static Bitmap removeBitmapFromMemory(String imgUrl) {
		Bitmap bitmap = null;
		synchronized (mImageCache) {
			if (mImageCache.containsKey(imgUrl)) {
				bitmap = mImageCache.get(imgUrl).get();
				mImageCache.remove(imgUrl);
			}
		}
		return bitmap;
	}

	/**
	 * Sends a GET with 15-second connect and read timeouts. Only a 200 reply yields the body
	 * stream; any other status disconnects and returns null, and network failures are thrown.
	 */
	private static InputStream getRequest(String httpUrl) throws Exception {
		URL url = new URL(httpUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(1000*15);
		conn.setReadTimeout(1000*15);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			return conn.getInputStream();
		conn.disconnect();
		return null;
	}

	// 把URL转为文件名
	public static String changeUrl2FileName(String url) {
		String fileName = url.replace("/", "").replace(":", "");
		String[] regxArray = new String[]{".jpg?", ".jpeg?", ".png?"};
		String regx = "";
		int n;
		// The first of the three markers found wins. Its index must be above 0, so a match at the
		// very start is ignored.
		for (n = 0; n < regxArray.length; n++) {
			if (fileName.indexOf(regxArray[n]) > 0) {
				regx = regxArray[n];
				break;
			}
		}
		if (regx.length() != 0) {
			// The marker is cut out and its extension appended at the end, so
			// "httpa.compx.jpg?w=1" splits into "httpa.compx" and "w=1" and ends as
			// "httpa.compxw=1.jpg".
			String[] tmp = fileName.split(regx.substring(0, regx.length()-1)+"\\?");
			fileName = "";
			for (n = 0; n < tmp.length; n++)
				fileName += tmp[n];
			fileName += regx.substring(0, regx.length()-1);
			return fileName;
		}
		int dotIndex = fileName.lastIndexOf(".");
		if(dotIndex>0 && url.lastIndexOf(".") > url.lastIndexOf("/")){
		fileName = fileName.substring(0, dotIndex);
		Log.e("ImageFunc", "fileName");
		}
		return fileName;
	}
	
	private static Drawable byteToDrabable(byte[] data) throws Exception {
		return Drawable.createFromStream(new ByteArrayInputStream(data), "00xx");
	}

	private static Bitmap byteToBitmap(byte[] data) throws Exception {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
	
	/** 
     * 将Bitmap转换成byte[] 
     */ 
    private static byte[] Bitmap2Byte(Bitmap bitmap) { 
        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos); 
        return bos.toByteArray(); 
    }
	
	/**
	 * imageLoaded is called on the ImageLoader pool thread that did the download, so UI work must
	 * be posted back to the main thread.
	 */
	public static interface IImageCallback {
		public void imageLoaded(Bitmap bmp);
	}

	public static class ImageLoader {
		private static final int MAXTHREADS = 3;
		private static ImageLoader mInstance;
		private static final Object mSync    = new Object();
		/**
		 * Holds submitted tasks that have not finished, so stop() can flag them. Each task removes
		 * itself when its run ends.
		 */
		private ArrayList<DownloadTask> mTaskList = new ArrayList<DownloadTask>();
		private ExecutorService mServices;

		public static ImageLoader getInstance() {
			if (mInstance == null)
			synchronized (mSync) {
				mInstance = new ImageLoader();
			}
			return mInstance;
		}

		public ImageLoader() {
			// The pool size is the value getCoreCount() returns, or MAXTHREADS when that value is
			// 0.
			int coreCount = X.AndroidOS.getCoreCount();
			if (coreCount == 0)
				coreCount = MAXTHREADS;
			mServices = Executors.newFixedThreadPool(coreCount);
		}

		/**
		 * The task is listed before it is submitted, so stop() can reach it even if it has not
		 * started.
		 */
		public void startUploadTask(String url, int width, int height, boolean cache, IImageCallback callback, String savePath) {
			DownloadTask task = new DownloadTask(url, width, height, cache, callback, savePath);
			synchronized (mTaskList) {
				mTaskList.add(task);
			}
			mServices.submit(task);
		}

		/**
		 * Flags every listed task and shuts the pool down. Queued tasks still run but return at
		 * their first mIsWorking check. A download already in progress is not interrupted.
		 */
		public void stop() {
			synchronized (mTaskList) {
				while (mTaskList.size() != 0) {
					DownloadTask task = mTaskList.remove(0);
					task.stopTask();
				}
			}
			mServices.shutdown();
		}

		class DownloadTask implements Runnable {
			private String mUrl;
			private int mWidth;
			private int mHeight;
			private String mPath;
			private boolean mCacheInMemory;
			private IImageCallback mICallback;
			private boolean mIsWorking = false;
			private static final int TRYTIMES = 2;

			public DownloadTask(String url, int width, int height, boolean cache, IImageCallback callback, String savePath) {
				mUrl = url;
				mWidth = width;
				mHeight = height;
				mCacheInMemory = cache;
				mICallback = callback;
				mPath = savePath;
				mIsWorking = true;
			}

			public void stopTask() {
				mIsWorking = false;
			}
			/**
			 * Decodes the saved file with the same sampling as getBitmap. It caches at any size
			 * when requested, not only under 128. The callback fires only when decoding succeeds,
			 * so a failed decode produces no call.
			 */
			public void hasDown()
			{
				Bitmap bmp = decodeSampledBitmap(mPath, mWidth, mHeight);
				if (bmp != null && mCacheInMemory)
					synchronized (mImageCache) {
						mImageCache.put(mUrl, new SoftReference<Bitmap>(bmp));
					}
				if (bmp != null)
					mICallback.imageLoaded(bmp);
			}
			@Override
			public void run() {
				// Makes up to TRYTIMES attempts, ending early on success or after stopTask.
				// downloadBitmap reports its own failures by returning false. An exception thrown
				// from hasDown or the callback skips the break, so the file is downloaded again.
				int n = 0;
				while (++n <= TRYTIMES) {
					if (!mIsWorking)
						return;

					try {
						if (downloadBitmap(mUrl, mPath)) {
							hasDown();
							break;
						}
					} catch (Exception e) {
						Log.d("ooxx", e.getMessage());
					}

				}
				// The early return after stopTask skips this removal, but in that case stop() has
				// already taken the task off the list.
				synchronized (mTaskList) {
					mTaskList.remove(this);
				}
			}
		}
	}

}
