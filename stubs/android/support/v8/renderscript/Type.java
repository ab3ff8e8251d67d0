// Stand-in for android.support.v8.renderscript.Type (support library, not served by any
// registry): the size of an Allocation and, for camera frames, their YUV format.
package android.support.v8.renderscript;

public class Type {

    final Element element;
    final int x;
    final int y;
    final int yuvFormat;

    private Type(Builder b) {
        element = b.element;
        x = b.x;
        y = b.y;
        yuvFormat = b.yuvFormat;
    }

    public static class Builder {
        private final Element element;
        private int x;
        private int y;
        private int yuvFormat;

        public Builder(RenderScript rs, Element element) {
            this.element = element;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        /** An android.graphics.ImageFormat; NV21 gives x*y luma bytes and x*y/2 chroma bytes. */
        public Builder setYuvFormat(int yuvFormat) {
            this.yuvFormat = yuvFormat;
            return this;
        }

        public Type create() {
            return new Type(this);
        }
    }
}
