// Stand-in for the RenderScript support library's Allocation (android.support.v8.renderscript.Allocation; not
// served): a copy of a bitmap's ARGB pixels that scripts read and write, and copy back into a bitmap.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_GRAPHICS_TEXTURE = 0x0002;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Element element = new Element();
    final int width;
    final int height;
    final int[] pixels;

    Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b, MipmapControl mips, int usage) {
        return new Allocation(b);
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return new Allocation(b);
    }

    public Element getElement() {
        return element;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
