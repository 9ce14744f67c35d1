/*
 * Blurs bitmaps with RenderScript's intrinsic Gaussian blur, and can first rescale them so they
 * fit a maxSize square. The radius and maxSize fields start at 25 and 400 and are read on each
 * blur call, so a setter takes effect on the next call. If anything inside blur throws, the input
 * bitmap comes back instead of a blurred copy, already rescaled if that step ran.
 */
package mobi.welrenex.android.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class ImageBlurrer {

    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts; a radius outside its range makes the
     * intrinsic's setRadius throw, and blur then returns its input.
     */
    private final int DEFAULT_RADIUS = 25;
    private final float DEFAULT_MAX_SIZE = 400f;

    private Context context;

    private int radius;
    private float maxSize;

    public ImageBlurrer(Context context){
        this.context = context;
        this.setRadius(DEFAULT_RADIUS);
        this.setMaxSize(DEFAULT_MAX_SIZE);
    }

    public Bitmap blur(Bitmap bmp, boolean down) {
        Bitmap result = null;
        try {

            // A fresh RenderScript context is made on each call and destroyed once the output is
            // copied back.
            RenderScript rs = RenderScript.create(context);

            if(down) {
                bmp = scaleDown(bmp);
            }

            // The output matches the size of the bitmap actually blurred, which is the scaled one
            // when down is true.
            result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            Allocation tmpIn = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_GRAPHICS_TEXTURE);
            Allocation tmpOut = Allocation.createFromBitmap(rs, result);
            // The blur's element type is taken from the input allocation, and the output
            // allocation wraps the result bitmap.
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());

            theIntrinsic.setRadius(getRadius());
            theIntrinsic.setInput(tmpIn);

            theIntrinsic.forEach(tmpOut);

            // Copies the blurred pixels from the output allocation back into the result bitmap
            // before the context is destroyed.
            tmpOut.copyTo(result);
            rs.destroy();
        } catch (Exception ex) {
            result = bmp;
        }
        return result;
    }

    public Bitmap scaleDown(Bitmap srcBmp) {

        // Get current dimensions AND the desired bounding box
        int width = srcBmp.getWidth();
        int height = srcBmp.getHeight();
        // The smaller ratio keeps the aspect ratio and fits both sides in maxSize: 800x600 with
        // 400 gives min(0.5, 0.667) = 0.5, so 400x300. Small images grow: 200x100 gives ratio 2,
        // so 400x200.
        float ratio = Math.min(getMaxSize() / width, getMaxSize() / height);

        return Bitmap.createScaledBitmap(srcBmp, Math.round(ratio * width), Math.round(ratio * height), true);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
    }
}
