/*
 * Plain holder of five public fields, with no methods of its own.
 */
package com.belbevik.camera.bean;

public class WeatherBean {
    public String weather;
    public int temperature;
    public String img;
    public String info;
    public int pm;
}
