/*
 * Carries a single boolean flag, set in the constructor and read by isFlag.
 */
package com.belbevik.camera.events;

public class EventStopVoice
{
    boolean flag;
	public EventStopVoice(boolean flag)
	{
		this.flag = flag;
	}

    public boolean isFlag() {
        return flag;
    }

}
