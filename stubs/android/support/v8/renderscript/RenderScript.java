// Stand-in for the support library's android.support.v8.renderscript (not served by any
// registry): only what CameraActivity calls. It does the NV21 to RGB conversion in plain Java
// (see ScriptIntrinsicYuvToRGB), since the platform's RenderScript needs native code.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
