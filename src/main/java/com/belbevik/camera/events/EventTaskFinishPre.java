package com.belbevik.camera.events;

/**
 * 用于完成预处理
 */
public class EventTaskFinishPre {

}
