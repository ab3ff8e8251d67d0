/*
 * Bundles a ManuBean with its upload progress value for readers of the event. The two-argument
 * constructor leaves the queue position and task total at their default 0. The four-argument one
 * also records where this task sits in the queue and how many tasks there are.
 */
package com.belbevik.camera.events;

import com.belbevik.camera.bean.ManuBean;

public class EventUpdateUploadProgress {
    private ManuBean manuBean;
    private int progress;
    private int postiton;//队列位置
    private int total;//总共任务
    private long num;//当前上传信息
    private long totalSize;//总共信息
    public EventUpdateUploadProgress(ManuBean manuBean, int progress)
    {
        this.manuBean = manuBean;
        this.progress = progress;
    }
    public EventUpdateUploadProgress(ManuBean manuBean, int progress,int postiton,int total)
    {
        this.manuBean = manuBean;
        this.progress = progress;
        this.postiton = postiton;
        this.total = total;
    }

    public int getProgress() {
        return progress;
    }

    public ManuBean getManuBean() {
        return manuBean;
    }

    public long getNum() {
        return num;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getPostiton() {
        return postiton;
    }

    public int getTotal() {
        return total;
    }

}
