// Stand-in for android.support.v8.renderscript.ScriptIntrinsicYuvToRGB (support library, not
// served by any registry): converts an NV21 frame to ARGB pixels in plain Java (BT.601).
package android.support.v8.renderscript;

public class ScriptIntrinsicYuvToRGB {

    private Allocation input;

    public static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element e) {
        return new ScriptIntrinsicYuvToRGB();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** NV21: x*y luma bytes, then V,U byte pairs for each 2x2 block. */
    public void forEach(Allocation out) {
        int w = input.type.x;
        int h = input.type.y;
        byte[] yuv = input.bytes;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int y = yuv[j * w + i] & 0xff;
                int c = w * h + (j >> 1) * w + (i & ~1);
                int v = (yuv[c] & 0xff) - 128;
                int u = (yuv[c + 1] & 0xff) - 128;
                int r = clamp(y + 1.402f * v);
                int g = clamp(y - 0.344f * u - 0.714f * v);
                int b = clamp(y + 1.772f * u);
                out.pixels[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(float x) {
        return x < 0 ? 0 : x > 255 ? 255 : (int) x;
    }
}
