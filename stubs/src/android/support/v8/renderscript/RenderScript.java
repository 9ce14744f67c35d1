// Stand-in for the RenderScript support library's context (android.support.v8.renderscript.RenderScript; not
// served, and native RenderScript does not run here): the scripts of this package compute in plain Java.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held, so there is nothing to free. */
    public void destroy() {
    }
}
