/*
 * Picks imperial or metric units from a locale's country code. Only US, LR and MM map to IMPERIAL
 * (0); every other code maps to METRIC (1).
 */
package mobi.welrenex.android.Util;

import java.util.Locale;

public class MeasurementSystem {
    public static int IMPERIAL = 0;
    public static int METRIC = 1;

    /**
     * Reads the default locale at call time, so a locale change shows on the next call.
     */
    public static int getDefaultSystem() {
        return getSystemForLocale(Locale.getDefault());
    }

    public static int getSystemForLocale(Locale locale) {
        final String country = locale.getCountry();

        if ("US".equals(country) // USA
                || "LR".equals(country) // Liberia
                || "MM".equals(country) // Burma
                ) {
            return IMPERIAL;
        }
        return METRIC;
    }
}
