package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Stand-in for the Android-Image-Cropper library's CropImage helpers: only the oval mask.
 */
public class CropImage {

    private CropImage() {
    }

    /**
     * A new bitmap of the same size that keeps the pixels inside the inscribed oval; the corners
     * outside it are transparent. The source bitmap is left as it is.
     */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        // Unlike the library's toOvalBitmap, which recycles the source bitmap, this one leaves it
        // usable afterwards.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawOval(new RectF(0, 0, width, height), paint);
        return output;
    }
}
