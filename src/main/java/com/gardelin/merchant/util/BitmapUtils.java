/*
 * Two independent, stateless bitmap helpers. One writes a bitmap as a PNG file and returns its
 * path. The other crops a bitmap to a square and masks it to a circle.
 */
package com.gardelin.merchant.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	// 保存bitmap到磁盘
	// bitmap为传入的bitmap
	// dirPath为保存时的路径
	// fileName保存时的bitmap名字
	// 返回保存之后的路径
	public static String saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
		// The result stays null unless storage is mounted, the bitmap is non-null and compress
		// succeeds, so callers must treat null as failure.
		String resultPath = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);
			if (!dir.exists())
				dir.mkdirs();
			// The .png extension is always appended: dirPath "/x" with fileName "a" gives
			// "/x/a.png".
			File file = new File(dirPath, fileName + ".png");
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(file);
				if (bitmap != null)
					if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
						outStream.flush();
						resultPath = file.getPath();
					}
			} catch (FileNotFoundException e) {
				// The partly written file is deleted on error so no truncated image is left at the
				// path.
				file.delete();
				e.printStackTrace();
			} catch (IOException e) {
				file.delete();
				e.printStackTrace();
			} finally {
				try {
					// Closed in finally so the stream is released on every path, including when
					// compress returns false.
					if (outStream != null)
						outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return resultPath;
	}

	// 将Bitmap转换成圆形
	public static Bitmap toCircle(Bitmap bitmap, Uri uri) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// A portrait or square image keeps its top square (rows 0 to width); a landscape one keeps
		// its horizontally centered square.
		if (width <= height) {
			// width / 2 is integer division before widening, so an odd width of 201 gives a radius
			// of 100.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			// For a 300x200 bitmap clip is 50, so the source spans x 50 to 250 and the output is
			// 200x200 with radius 100.
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn, so the corners stay
		// transparent from drawARGB(0, 0, 0, 0).
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		// 返回一张将源bitmap剪成圆形的新图
		return output;
	}
}
