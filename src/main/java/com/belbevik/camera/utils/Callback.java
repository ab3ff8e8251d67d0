/*
 * Generic one-method callback that is handed a single value of type V.
 */
package com.belbevik.camera.utils;

public interface Callback<V> {
    void call(V context);
}
