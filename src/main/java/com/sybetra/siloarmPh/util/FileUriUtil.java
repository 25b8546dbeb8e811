package com.sybetra.siloarmPh.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a file system path for a picked file's Uri.
 */
public class FileUriUtil {

	/**
	 * A file Uri gives its own path. For any other Uri the content is copied into the cache
	 * directory under its display name (the callers check the name's extension), and the copy's
	 * path is returned. When the copy fails, the returned path does not exist.
	 */
	public static String getRealPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}

		String name = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		if (name == null) {
			name = "file";
		}

		File file = new File(context.getCacheDir(), new File(name).getName());
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
		return file.getPath();
	}
}
