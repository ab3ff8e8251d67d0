package com.belbevik.camera.events;

/**
 * 用于移动位置预处理
 */
public class EventTaskMovePre {

}
