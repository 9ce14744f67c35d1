// Stand-in for the RenderScript support library's blur intrinsic (android.support.v8.renderscript.
// ScriptIntrinsicBlur; not served, and native RenderScript does not run here): a separable Gaussian blur of
// the input allocation's ARGB pixels into the output, computed in Java. Radii above 0 up to 25 are accepted.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    float radius = 5f;
    Allocation input;

    ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25)
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        int w = input.width;
        int h = input.height;
        int r = (int) Math.ceil(radius);
        float sigma = radius / 2f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++)
            kernel[i] /= sum;

        int[] rows = new int[w * h];
        pass(input.pixels, rows, w, h, kernel, r, 1, w);
        pass(rows, aout.pixels, h, w, kernel, r, w, 1);
    }

    /**
     * Blurs along one axis: `lines` lines of `length` pixels each, `step` apart along a line and
     * `lineStep` apart between lines; edge pixels repeat beyond the border.
     */
    static void pass(int[] src, int[] dst, int length, int lines, float[] kernel, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int x = 0; x < length; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int pos = Math.min(length - 1, Math.max(0, x + k));
                    int c = src[base + pos * step];
                    float weight = kernel[k + r];
                    a += weight * (c >>> 24);
                    red += weight * ((c >> 16) & 0xFF);
                    g += weight * ((c >> 8) & 0xFF);
                    b += weight * (c & 0xFF);
                }
                dst[base + x * step] = (Math.round(a) << 24) | (Math.round(red) << 16)
                        | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
