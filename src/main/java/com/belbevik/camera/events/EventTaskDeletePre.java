package com.belbevik.camera.events;

/**
 * 用于删除预处理
 */
public class EventTaskDeletePre {

}
