/*
 * Creates a timestamped JPEG file in the shared Pictures folder for a camera shot, and broadcasts
 * a media-scanner request so a saved file is indexed and galleries list it.
 */
package com.prileto.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtil {

	/**
	 * 在公共图片目录下新建拍照用的文件
	 */
	public static File createImageFile() throws IOException {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// mkdirs returns false when the folder already exists; its result is ignored, so an
		// existing folder is fine.
		dir.mkdirs();
		String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
		// createTempFile adds a random part between the prefix and ".jpg", so two shots in the
		// same second still get distinct names, as in IMG_<date>_<time>_<random>.jpg.
		return File.createTempFile(name, ".jpg", dir);
	}

	/**
	 * 通知媒体库扫描新照片，使其出现在相册中
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}
}
