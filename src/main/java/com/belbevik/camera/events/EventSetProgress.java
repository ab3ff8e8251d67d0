/*
 * Carries one integer percentage, set by the constructor and read back through getPercent.
 */
package com.belbevik.camera.events;

public class EventSetProgress
{
	int percent;
	public EventSetProgress(int percent)
	{
		this.percent = percent;
	}
	public int getPercent()
	{
		return percent;
	}
}
