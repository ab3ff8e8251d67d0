package com.belbevik.camera.utils;

/**
 * MP3 encoding client of the audio screen; AudioActivity only declares a field of this type.
 */
public class Mp3EncodeClient {
}
