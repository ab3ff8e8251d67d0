/*
 * Empty class whose type alone carries the event's meaning.
 */
package com.belbevik.camera.events;

public class EventHaveNotification {
}
