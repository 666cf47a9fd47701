package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Android-Image-Cropper library's CropImageView: a view that really crops. It
 * keeps the source bitmap and a rotation in degrees, and a crop window on the rotated image: the
 * whole image, or with a fixed aspect ratio the largest centred rectangle of that ratio. The
 * window is laid anew whenever the image, the rotation or the ratio changes; it cannot be dragged.
 * getCroppedImageAsync cuts the window out of the rotated image and hands the result to the
 * OnCropImageCompleteListener, posted on the main looper.
 */
public class CropImageView extends View {

    /**
     * How the image is fitted into the view. The stand-in always draws it centre-inside.
     */
    public enum ScaleType {
        CENTER_INSIDE
    }

    /**
     * When crop window guidelines are shown. The stand-in draws none.
     */
    public enum Guidelines {
        ON_TOUCH
    }

    /**
     * The shape of the crop window. An oval one is still cut as its bounding rectangle; the
     * caller masks it with CropImage.toOvalBitmap.
     */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    /**
     * Told when an image load by URI ends. Images reach the stand-in only through
     * setImageBitmap, which does not report through it.
     */
    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    /**
     * Told when getCroppedImageAsync has a result.
     */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * The outcome of one crop: the cropped bitmap, or the error that stopped it.
     */
    public static class CropResult {

        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    /**
     * bitmap turned by rotatedDegrees (bitmap itself at 0), and the crop window in its pixels.
     */
    private Bitmap rotatedBitmap;
    private final Rect cropRect = new Rect();
    private int rotatedDegrees;

    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    private boolean showCropOverlay = true;
    private OnCropImageCompleteListener onCropImageCompleteListener;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a new image. As in the library, the rotation goes back to 0 and the crop window is
     * laid anew; the aspect ratio settings stay.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        rotatedDegrees = 0;
        updateImage();
    }

    /**
     * Turns the image further by the given degrees (clockwise).
     */
    public void rotateImage(int degrees) {
        setRotatedDegrees(rotatedDegrees + degrees);
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    /**
     * Sets the image's rotation to the given degrees (clockwise), whatever it was before.
     */
    public void setRotatedDegrees(int degrees) {
        degrees = ((degrees % 360) + 360) % 360;
        if (degrees != rotatedDegrees) {
            rotatedDegrees = degrees;
            updateImage();
        }
    }

    /**
     * Locks the crop window to aspectRatioX : aspectRatioY, as in the library.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        resetCropRect();
    }

    /**
     * With true the crop window keeps the aspect ratio (1:1 until setAspectRatio); with false it
     * covers the whole image.
     */
    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        resetCropRect();
    }

    public void setScaleType(ScaleType scaleType) {
        // CENTER_INSIDE, the only type there is, is how onDraw always fits the image.
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        // The stand-in never zooms into the crop window.
    }

    public void setShowCropOverlay(boolean showCropOverlay) {
        this.showCropOverlay = showCropOverlay;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        // The stand-in draws no guidelines.
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        // Nothing is kept: setImageBitmap, the only way in here, never reports through it.
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.onCropImageCompleteListener = listener;
    }

    /**
     * Cuts the crop window out of the rotated image now and posts the result to the
     * OnCropImageCompleteListener on the main looper. Without an image the result carries an
     * error.
     */
    public void getCroppedImageAsync() {
        // The library crops in a background task. Here the cut happens on the caller's thread
        // before the method returns, and only the report to the listener is posted.
        Bitmap cropped = null;
        Exception error = null;
        if (rotatedBitmap == null) {
            error = new IllegalStateException("No image to crop");
        } else {
            try {
                cropped = Bitmap.createBitmap(rotatedBitmap, cropRect.left, cropRect.top,
                        cropRect.width(), cropRect.height());
            } catch (RuntimeException e) {
                error = e;
            }
        }
        final CropResult result = new CropResult(cropped, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCropImageCompleteListener != null) {
                    onCropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                }
            }
        });
    }

    /**
     * Rebuilds the rotated image from bitmap and rotatedDegrees, then the crop window.
     */
    private void updateImage() {
        if (bitmap == null || rotatedDegrees == 0) {
            rotatedBitmap = bitmap;
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotatedDegrees);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        resetCropRect();
    }

    /**
     * The whole rotated image, or with a fixed ratio the largest centred rectangle of that ratio.
     */
    private void resetCropRect() {
        // The library's initial crop window is inset from the image edges by a padding ratio (0.1
        // by default). This one touches the edges, so without a fixed ratio a crop returns the
        // whole rotated image.
        if (rotatedBitmap == null) {
            cropRect.setEmpty();
        } else {
            int width = rotatedBitmap.getWidth();
            int height = rotatedBitmap.getHeight();
            if (fixedAspectRatio) {
                // Compare width / height with aspectRatioX / aspectRatioY without dividing.
                if ((long) width * aspectRatioY >= (long) height * aspectRatioX) {
                    width = Math.max(1, Math.round((float) height * aspectRatioX / aspectRatioY));
                } else {
                    height = Math.max(1, Math.round((float) width * aspectRatioY / aspectRatioX));
                }
            }
            int left = (rotatedBitmap.getWidth() - width) / 2;
            int top = (rotatedBitmap.getHeight() - height) / 2;
            cropRect.set(left, top, left + width, top + height);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatedBitmap == null) {
            return;
        }
        int width = rotatedBitmap.getWidth();
        int height = rotatedBitmap.getHeight();
        // Centre-inside: scaled down to fit the view if needed, never up.
        float scale = Math.min(1f, Math.min((float) getWidth() / width, (float) getHeight() / height));
        float left = (getWidth() - width * scale) / 2;
        float top = (getHeight() - height * scale) / 2;
        drawRect.set(left, top, left + width * scale, top + height * scale);
        canvas.drawBitmap(rotatedBitmap, null, drawRect, bitmapPaint);
        if (showCropOverlay) {
            drawRect.set(left + cropRect.left * scale, top + cropRect.top * scale,
                    left + cropRect.right * scale, top + cropRect.bottom * scale);
            if (cropShape == CropShape.OVAL) {
                canvas.drawOval(drawRect, borderPaint);
            } else {
                canvas.drawRect(drawRect, borderPaint);
            }
        }
    }
}
