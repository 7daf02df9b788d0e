/*
 * Offers static helpers for files, raw resources, assets and storage checks. Most of them require
 * init(Context) first: until then the string-returning helpers return the TIP message and
 * writeFile does nothing. getFolder picks a base directory, a package-named folder on external
 * storage when it is writable, or else the parent of the app's files directory. It appends a
 * subfolder, creates it if missing and returns the path with a trailing separator. writeFile and
 * readFile work in the "file" subfolder, and saveRaws2File in "images". Most failures are logged
 * or swallowed, and the caller gets an empty string or null instead.
 */
package com.renbetor.apps.xlibrary.misc;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class FileFunc {
	private static final String TIP = "You should invoke init function first!";
	private static Context mContext = null;

	public static void init(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Null or empty paths and paths that don't exist return silently.
	 */
	public static void delete(String path) {
		if (path == null || path.length() == 0)
			return;
		File file = new File(path);
		if (file.exists() == false)
			return;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory())
					delete(f.getPath());
				else
					f.delete();
			}
		} else
			file.delete();
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * For example, "images" with writable external storage gives <external
	 * root>/<package>/images/, so callers can append a file name directly.
	 */
	public static String getFolder(String path) {
		if (mContext == null)
			return TIP;

		String p;
		if (FileFunc.SDCardWrited())
			p = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + mContext.getPackageName()
					+ File.separator;
		else
			p = mContext.getFilesDir().getParent() + File.separator;
		// An empty subfolder name falls back to "files".
		if (path.length() == 0) {
			path = "files";
		}
		path = path + "/";
		p = p + path;

		File file = new File(p);
		if (file.exists() == false)
			file.mkdirs();

		return p;
	}

	public static String readFromResourceRaw(int id) {
		if (mContext == null)
			return TIP;

		String ret = "";
		try {
			InputStream in = mContext.getResources().openRawResource(id);
			// The buffer is sized from available() and filled with one read call, then decoded as
			// UTF-8.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			ret = EncodingUtils.getString(buffer, "utf8");
			in.close();
		} catch (Exception ex) {
			Log.d(FileFunc.class.getSimpleName(), ex.getMessage());
		}
		return ret;
	}

	public static String readFromResourceAsset(String asset) {
		if (mContext == null)
			return TIP;

		String ret = "";
		try {
			InputStream in = mContext.getResources().getAssets().open(asset);
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			ret = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception ex) {
			Log.d(FileFunc.class.getSimpleName(), ex.getMessage());
		}
		return ret;
	}

	/**
	 * Writes content as bytes in the platform default charset to the "file" subfolder, replacing
	 * any existing file; errors are only logged.
	 */
	public static void writeFile(String fileName, String content, Context context) {
		if (mContext == null)
			return;
		try {
			String path = FileFunc.getFolder("file");
			FileOutputStream out = new FileOutputStream(path + fileName);
			try {
				byte[] buffer = content.getBytes();
				out.write(buffer);
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			Log.d(FileFunc.class.getSimpleName(), ex.getMessage());
		}
	}

	/**
	 * Returns "" for an empty file or for any failure such as a missing file, after logging it.
	 */
	public static String readFile(String fileName, Context context) {
		if (mContext == null)
			return TIP;

		String ret = "";
		try {
			String path = FileFunc.getFolder("file");
			FileInputStream in = new FileInputStream(path + fileName);
			int length = in.available();
			if (length == 0) {
				in.close();
				return ret;
			}

			byte[] buffer = new byte[length];
			in.read(buffer);
			ret = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception ex) {
			Log.d(FileFunc.class.getSimpleName(), ex.getMessage());
		}
		return ret;
	}

	/**
	 * Needs no init; returns null for an empty file or on any error.
	 */
	public static byte[] readRaw(String path) {
		byte[] buffer = null;
		try {
			FileInputStream in = new FileInputStream(path);
			int length = in.available();
			if (length == 0) {
				in.close();
				return null;
			}
			buffer = new byte[length];
			in.read(buffer);
			in.close();
		} catch (Exception ex) {
			Log.d(FileFunc.class.getSimpleName(), ex.getMessage());
			buffer = null;
		}
		return buffer;
	}

	/**
	 * True only when external storage is mounted and its root is writable.
	 */
	public static boolean SDCardWrited() {
		boolean writed = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)
				&& Environment.getExternalStorageDirectory().canWrite()) {
			writed = true;
		}
		return writed;
	}

	// get available space size of the data directory
	public static long getSDCardSpace() {
		File root = Environment.getDataDirectory();
		StatFs statF = new StatFs(root.getPath());
		// The block count is cast to long before multiplying so large sizes don't overflow int,
		// e.g. 1,000,000 blocks of 4096 bytes is 4,096,000,000.
		long size = (long) statF.getAvailableBlocks() * statF.getBlockSize();
		return size;
	}

	// if file exist,return stream of file
	public static FileInputStream getFileStream(String path) {
		// Returns null when the file can't be opened; otherwise the caller must close the stream.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
		} catch (Exception e) {

		}
		return fis;
	}

	// save bytes into the images folder, return the file path
	public static String saveRaws2File(byte[] buffer, String title,
			Context context) {
		// Returns TIP without init and "" for a null buffer; an existing file with the same title
		// is deleted first, and on a write failure the file is removed and "" returned.
		String path = "";

		if (mContext == null)
			return TIP;

		if (buffer == null)
			return path;
		path = FileFunc.getFolder("images") + title;
		File file = new File(path);
		if (file.exists())
			file.delete();
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(buffer);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			file.delete();
			path = "";
		}
		return path;
	}

	public static byte[] readInputStream(InputStream inputStream)
			throws Exception {
		// Reads to end of stream in 4096-byte chunks and closes the caller's stream before
		// returning all the bytes.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = 0;
		while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
			outStream.write(buffer, 0, len);
		}
		inputStream.close();
		outStream.close();
		return outStream.toByteArray();
	}
}
