/*
 * Turns a picture address into a local file or a bitmap. getImage resolves a relative path on
 * Constants.domain, names the file after the MD5 of the full URL inside the cache folder, and
 * downloads only when that file is missing; getImageBitMap decodes the same file. download writes
 * through a temporary file in the same folder and renames it into place, so only complete
 * downloads ever carry the final name.
 */
package com.dalrovik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Pictures downloaded from the shop server, cached as files in one folder that MainActivity
 * empties and deletes when the app exits.
 */
public class FileUtils {

	private static final String CACHE_DIR_NAME = "dalrovik_cache";

	/**
	 * The picture cache folder, made if missing: on the external storage when it can be written
	 * there, else in the temporary folder (the app's own cache folder on a device). Null when
	 * neither can be made.
	 */
	public static File getMeibaoCacheDir() {
		// External storage may be absent or not writable, in which case mkdirs fails and the
		// temporary folder is tried next.
		File dir = new File(Environment.getExternalStorageDirectory(), CACHE_DIR_NAME);
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir;
		}
		dir = new File(System.getProperty("java.io.tmpdir"), CACHE_DIR_NAME);
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir;
		}
		return null;
	}

	/**
	 * Downloads the picture into the cache folder, unless it is there already, and returns the
	 * file's Uri. A path that does not start with "http" is taken on Constants.domain. Throws when
	 * the picture cannot be had (no cache folder, no connection, an answer other than 200).
	 */
	public static Uri getImage(String url) throws Exception {
		// Blank addresses are refused here, before any URL is built, so "" never becomes a request
		// for the bare domain.
		if (url == null || url.trim().equals("")) {
			throw new IOException("no picture address");
		}
		String fullUrl = url.startsWith("http") ? url : Constants.domain + url;
		File dir = getMeibaoCacheDir();
		if (dir == null) {
			throw new IOException("no cache folder");
		}
		// The name is 32 lowercase hex characters taken from the full URL. A relative path and the
		// absolute URL it resolves to therefore share one file.
		File file = new File(dir, md5(fullUrl));
		// A file already present is used as it is, with no request to the server.
		if (!file.exists()) {
			download(fullUrl, dir, file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * The picture as a Bitmap, through the same cache as getImage. Null when the file is not a
	 * picture.
	 */
	public static Bitmap getImageBitMap(String url) throws Exception {
		return BitmapFactory.decodeFile(getImage(url).getPath());
	}

	/**
	 * Writes to a temporary file first, so that a broken download never stands in the cache.
	 */
	private static void download(String url, File dir, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The temporary file is made in the cache folder itself, so the rename below stays on one
		// file system.
		File tmp = File.createTempFile("img", ".tmp", dir);
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			// renameTo can fail when another thread stored the same picture first. In that case
			// the existing file counts as success.
			if (!tmp.renameTo(file) && !file.exists()) {
				throw new IOException("cannot store " + file);
			}
		} finally {
			// Runs after both success and failure. After a successful rename the temporary name no
			// longer exists, so this delete does nothing.
			tmp.delete();
			conn.disconnect();
		}
	}

	private static String md5(String s) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The mask drops the sign that >> carries from a negative byte: 0xAB is -85, -85 >> 4
			// is -6, and -6 & 0xf is 0xA, giving the pair "ab".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
