/*
 * Static helpers for file work: extracting a zip archive into a directory, loading a bitmap from
 * app assets, deleting a directory tree, building a timestamp string and creating a directory
 * path. The only shared state is BUFFER_SIZE, which sizes the read buffer and both buffered
 * streams in unzip. The methods do not depend on each other and need no call order.
 */
package com.video.newslideshow.UPDATE.FxMagic.classlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {
	static int BUFFER_SIZE = 1024;

	public static void unzip(String zipFile, String targetDirectory) throws IOException {
		BufferedInputStream inputStream;
		ZipEntry zipEntry;
		int count;
		byte data[] = new byte[BUFFER_SIZE];
		/**
		 * zipfile 解压缩后的目标文件夹
		 */
		try {
			// The trailing slash makes the later string join of directory and entry name form a
			// child path.
			if (!targetDirectory.endsWith("/")) {
				targetDirectory += "/";
			}
			File directory = new File(targetDirectory);
			if (!directory.isDirectory()) {
				directory.mkdirs();
			}
			// The canonical target ends with a separator so that a sibling such as "/out2" fails
			// the prefix test for "/out".
			String canonicalTarget = directory.getCanonicalPath();
			if (!canonicalTarget.endsWith(File.separator)) {
				canonicalTarget += File.separator;
			}
			inputStream = new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			try {
				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					// 获取zip 中的文件名
					String zipName = zipEntry.getName();
					String name = targetDirectory + zipName;
					File file = new File(name);
					String canonicalFile = file.getCanonicalPath();
					// An entry such as "../x" resolves outside the target and is skipped; the
					// second test admits an entry that resolves to the target itself.
					if (!canonicalFile.startsWith(canonicalTarget)
							&& !(canonicalFile + File.separator).equals(canonicalTarget)) {
						Log.e("XXX", "Skipping zip entry outside target directory: " + zipName);
						continue;
					}
					// 如果文件夹不存在，则创建文件夹
					if (zipEntry.isDirectory()) {
						if (!file.isDirectory()) {
							file.mkdirs();
						}
						continue;
					}
					// 如果文件的父目录不存在，则首先创建父目录
					File parrent = file.getParentFile();
					if (parrent != null && !parrent.isDirectory()) {
						parrent.mkdirs();
					}
					// 创建文件输出流
					FileOutputStream fos = new FileOutputStream(file, false);
					BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
					try {
						// 将zip 文件中的内容复制到创建的文件中
						while ((count = zipInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
							bos.write(data, 0, count);
						}
						zipInputStream.closeEntry();
					} finally {
						// Runs even if copying throws, so the output file is closed before the
						// exception propagates.
						bos.flush();
						bos.close();
					}

				}
			} finally {
				zipInputStream.close();
			}
		} catch (Exception ex) {
			// All failures, including a missing zip file, reach the caller as an IOException.
			Log.e("XXX", "Unzip exception", ex);
			throw new IOException("Unzip failed: " + zipFile, ex);
		}
	}

	/**
	 * Returns null when the asset cannot be opened or decoded.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager am = context.getAssets();
		Bitmap image = null;
		InputStream is = null;
		try {
			is = am.open(strName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
		}
		return image;
	}

	public static boolean deleteDir(File dir) {
		try {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// Stops at the first child that cannot be deleted, leaving the remaining children
				// and this directory in place; if list returns null, the resulting exception lands
				// in the catch below.
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
		} catch (Exception ex) {
			dir.delete();
			return false;
		}
		// The directory is now empty so delete it
		return dir.delete();
	}

	public static String createNameTime() {
		Date date = new Date();
		// Fields are zero-padded and joined by underscores, so the names sort in time order; the
		// default locale and time zone apply.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		return dateFormat.format(date);
	}

	public static boolean createDirIfNotExistsFullPaht(String dir) {
		boolean ret = true;
		File file = new File(dir);
		// An existing path counts as success even if it is a file rather than a directory.
		if (!file.exists()) {
			if (!file.mkdirs()) {
				Log.e("TravellerLog :: ", "Problem creating Image folder");
				ret = false;
			}
		}

		return ret;

	}
}
