package stubs.gpu;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the GPU renderer under Robolectric, where no GL thread ever draws: a shadow of
 * GPUImage whose getBitmapWithFilterApplied hands back the image unfiltered instead of waiting for
 * a render. Everything else (setImage, setFilter, deleteImage, GPUImageView) runs as it is.
 * Use with @Config(shadows = ShadowGPUImage.class); GPUImageView still needs the device to report
 * OpenGL ES 2 (ShadowActivityManager.setDeviceConfigurationInfo with reqGlEsVersion 0x20000).
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    @RealObject
    private GPUImage realGPUImage;

    /**
     * The bitmap the real GPUImage holds: the last one given to setImage(Bitmap), or null after
     * deleteImage or setScaleType.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return ReflectionHelpers.getField(realGPUImage, "mCurrentBitmap");
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // Hands back the same bitmap object, where GPUImage renders the filter into a new one, so
        // recycling the result recycles the argument.
        return bitmap;
    }
}
