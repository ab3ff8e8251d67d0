// Stand-in for android.support.v8.renderscript.Allocation (support library, not served by any
// registry): a buffer held in Java memory, bytes for a YUV frame or ARGB ints for pixels.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 1;

    final Type type;
    byte[] bytes;
    int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        if (type.element.rgba) {
            pixels = new int[type.x * type.y];
        } else {
            bytes = new byte[type.yuvFormat != 0 ? type.x * type.y * 3 / 2 : type.x * type.y];
        }
    }

    public static Allocation createTyped(RenderScript rs, Type type, int usage) {
        return new Allocation(type);
    }

    /** Fills the buffer; data must have exactly its size. */
    public void copyFrom(byte[] data) {
        if (data.length != bytes.length) {
            throw new IllegalArgumentException("Array size mismatch");
        }
        System.arraycopy(data, 0, bytes, 0, data.length);
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, type.x, 0, 0, type.x, type.y);
    }
}
