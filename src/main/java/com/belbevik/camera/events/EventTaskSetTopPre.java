package com.belbevik.camera.events;

/**
 * 用于置顶预处理
 */
public class EventTaskSetTopPre {

}
