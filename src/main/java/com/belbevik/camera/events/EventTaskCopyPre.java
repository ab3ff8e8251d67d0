package com.belbevik.camera.events;

/**
 * 用于拷贝预处理
 */
public class EventTaskCopyPre {

}
