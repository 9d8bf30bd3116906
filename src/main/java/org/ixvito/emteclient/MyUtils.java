package org.ixvito.emteclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Image helpers for the OT photos.
 */
public final class MyUtils {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private MyUtils() {
    }

    /**
     * Shrinks the JPEG at filePath in place so that its longest side is at most maxSizePx. A
     * missing or unreadable file is left as it is.
     */
    public static void resizeImageAndSaveToFile(String filePath, int maxSizePx) {
        try {
            Bitmap bitmap = resizeImageBitmap(filePath, maxSizePx);
            if (bitmap == null) {
                return;
            }
            // The bitmap is fully decoded before this stream truncates the same file, so the
            // source is not needed any more. The file is always rewritten as JPEG at quality 90,
            // even if it was already small enough.
            FileOutputStream out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the image at filePath scaled so that its longest side is at most maxSizePx; null
     * when the file can't be decoded.
     */
    public static Bitmap resizeImageBitmap(String filePath, int maxSizePx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels. For a missing or
        // non-image file the bounds stay non-positive, which is caught below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image still reaches maxSizePx, so the decoded
        // bitmap is never smaller than the limit. For 3000 px and a limit of 1000 the size is 2,
        // which decodes to 1500 px.
        while (longest / (options.inSampleSize * 2) >= maxSizePx) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        // The exact scale is applied after sampling and never exceeds 1, so small images are not
        // enlarged. For 1500 px and a limit of 1000 it is 0.667, which gives 1000 px.
        float scale = Math.min(1f, (float) maxSizePx / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }
}
