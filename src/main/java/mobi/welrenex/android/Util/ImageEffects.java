/*
 * Builds PorterDuff color filters that lighten or darken an image by a percentage, and attaches a
 * touch listener that dims an ImageView while it is pressed.
 */
package mobi.welrenex.android.Util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

public class ImageEffects {

    // Positive percentages lighten with white, negative ones darken with black
    public static PorterDuffColorFilter createBrightnessFilter(int percentage) {
        // The percentage becomes an alpha of 255 * p / 100 in integer math, so -30 gives 76. Zero
        // takes the darkening branch with alpha 0. Lightening uses SRC_OVER, which paints white
        // even over transparent pixels. Darkening uses SRC_ATOP, which paints only where the image
        // has pixels.
        PorterDuffColorFilter colorFilter = null;
        int alpha;
        if(percentage>0) {
            alpha = ((255 * percentage) / 100);
            colorFilter = new PorterDuffColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            percentage = -1*percentage;
            alpha = ((255 * percentage) / 100);
            colorFilter = new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }
        return colorFilter;
    }
    /**
     * Replaces any touch listener the view already has.
     */
    public static void addPressDimming(ImageView pressView) {
        pressView.setOnTouchListener(new PressDimListener(pressView));
    }
}
