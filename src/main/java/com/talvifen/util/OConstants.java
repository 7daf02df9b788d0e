package com.talvifen.util;

import android.os.Environment;

/** Folders the app keeps its files in. */
public final class OConstants {
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/owner/";
	public static final String AVATAR_ALBUM_PATH = ROOT + "avatar/";
	public static final String FILE_DIR = ROOT + "files/";
	public static final String PHOTO_DIR = ROOT + "photo/";

	private OConstants() {
	}
}
