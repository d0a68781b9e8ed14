/*
 * Shrinks an image file in two stages and writes it as a JPEG at quality 80. A bounds-only decode
 * first reads the size, and a power-of-two subsample keeps the full decode small. An exact scale
 * then brings the longer side down to max. An unreadable source writes nothing.
 */
package com.zt.proverty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类
 */
public class AppTools {

    /**
     * 压缩图片：按比例缩小到长边不超过 max 像素，以 JPEG 写到 destPath（父目录不存在时创建）
     */
    public static void zipImage(String srcPath, String destPath, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // decodeFile reports a width and height of -1 when it cannot read the file, which makes
        // longer non-positive.
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return;
        }
        int sampleSize = 1;
        // Doubles the sample while halving still leaves at least max pixels. For a 3000 px side
        // and max 1000: 3000/2 = 1500 gives 2, then 3000/4 = 750 stops, so the decode is 1500 px.
        while (longer / (sampleSize * 2) >= max) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Continuing that example, 1000/1500 ≈ 0.667 scales the 1500 px side to exactly 1000; a
        // scale of 1 or more leaves the bitmap as decoded.
        float scale = (float) max / Math.max(width, height);
        if (scale < 1) {
            // Math.max(1, …) keeps a very thin image from rounding a side down to zero pixels.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
            // The subsampled bitmap is freed as soon as its scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            // Missing parent directories are created so the output stream can open the file.
            dest.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs whether the write succeeded or not, so the final bitmap is always freed.
            bitmap.recycle();
        }
    }
}
