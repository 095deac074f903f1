package com.dalratia.pestsoft.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loading, saving and rotating the pictures and signatures that the app keeps as files.
 */
public class BitmapUtils {

    /** The longest side of a scaled picture. */
    private static final int MAX_SIZE = 1024;

    /** Null when the file is missing or no picture. */
    public static Bitmap loadImage(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as JPEG (PNG for a .png path); false when the file cannot be written. */
    public static boolean saveImage(String path, Bitmap bitmap) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves the bitmap scaled down to at most MAX_SIZE on its longer side. */
    public static boolean saveScaledImage(String path, Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return saveImage(path, bitmap);
    }

    /** Rotates the picture in its file by degrees clockwise. */
    public static boolean rotateImage(String path, int degrees) {
        Bitmap bitmap = loadImage(path);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return saveImage(path, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }
}
