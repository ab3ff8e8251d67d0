/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.belbevik.camera.events;

public class EventShowMenu {
}
