/*
 * Three priority levels for job Params, spaced 500 apart.
 */
package com.belbevik.camera.jobqueue;

public class Priority {

	public static int LOW = 0;
	public static int MID = 500;
	public static int HIGH = 1000;
	
}
