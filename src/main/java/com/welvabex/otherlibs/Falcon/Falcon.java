package com.welvabex.otherlibs.Falcon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshots of an activity's window: its decor view is drawn into a bitmap. Surfaces (video,
 * camera) are not part of the view drawing and stay empty.
 */
public final class Falcon {
	private static final int JPEG_QUALITY = 90;

	private Falcon() {
	}

	/**
	 * Returns the activity's window as a mutable bitmap. With a file it is also written there.
	 */
	public static Bitmap takeScreenshot(Activity activity, File toFile) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		if (toFile != null)
			writeBitmap(bitmap, toFile);
		return bitmap;
	}

	/**
	 * Writes the bitmap as JPEG.
	 */
	public static void writeBitmap(Bitmap bitmap, File toFile) throws IOException {
		FileOutputStream out = new FileOutputStream(toFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		} finally {
			out.close();
		}
	}
}
