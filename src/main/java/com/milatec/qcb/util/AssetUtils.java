/*
 * Copies a bundled asset once into a folder of the top activity's app storage and returns that
 * file, reusing any non-empty copy already there.
 */
package com.milatec.qcb.util;

import android.content.Context;
import android.util.Log;

import com.milatec.frame.tool.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * assets 中的文件
 */
public class AssetUtils {

	/**
	 * 把 assets 中的文件复制到应用目录下的 dirName 中（已有则不再复制），返回该文件
	 */
	public static File getFileFromAssets(String assetFileName, String dirName) {
		Context context = AppManager.getInstance().getTopActivity();
		// External app storage is tried first; if it is unavailable and gives null, the internal
		// files directory gets a folder of the same name.
		File dir = context.getExternalFilesDir(dirName);
		if (dir == null) {
			dir = new File(context.getFilesDir(), dirName);
		}
		dir.mkdirs();
		File file = new File(dir, assetFileName);
		if (file.length() > 0) {
			return file;
		}
		try {
			InputStream in = context.getAssets().open(assetFileName);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			// A failed copy is only logged, and the same File is still returned, so callers may
			// get a missing or partly written file.
			Log.e("AssetUtils", "copy " + assetFileName, e);
		}
		return file;
	}
}
