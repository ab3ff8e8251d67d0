package com.unnamed.b.atv;

public final class R {
    public static final class id {
        public static final int node_header=0x7f0d0007;
        public static final int node_items=0x7f0d0008;
        public static final int tree_items=0x7f0d000f;
    }
    public static final class style {
        public static final int TreeNodeStyle=0x7f0a005f;
    }
}
