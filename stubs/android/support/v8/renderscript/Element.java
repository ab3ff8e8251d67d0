// Stand-in for android.support.v8.renderscript.Element (support library, not served by any
// registry): names the kind of one cell of an Allocation.
package android.support.v8.renderscript;

public class Element {

    final boolean rgba;

    private Element(boolean rgba) {
        this.rgba = rgba;
    }

    /** One unsigned byte. */
    public static Element U8(RenderScript rs) {
        return new Element(false);
    }

    /** One pixel of four bytes. */
    public static Element RGBA_8888(RenderScript rs) {
        return new Element(true);
    }
}
