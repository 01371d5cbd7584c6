package com.bravitia.model.list;

/**
 * Current weather of one place as the weather parsers read it. The image is a key into
 * BravitiaApplication.weatherImagesMap (e.g. "sunny"), temp is in degrees, and humidity and wind
 * are kept as the feed gives them.
 */
public class BravitiaWeather {

    private String title;
    private String pubDateString;
    private String condition;
    /**
     * Stays 0 until setTemp is called, so 0 can't tell a zero reading from no reading.
     */
    private int temp;
    private String humidity;
    /**
     * Null until setImage is called; BravitiaWeatherElement.isValid tests exactly this.
     */
    private String image;
    private String wind;

    public BravitiaWeather(){

    }

    public void setTitle(String title) {
        this.title = title;
    }
    public void setPubDateString(String pubDateString) {
        this.pubDateString = pubDateString;
    }
    public void setCondition(String condition) {
        this.condition = condition;
    }
    public int getTemp() {
        return temp;
    }
    public void setTemp(int temp) {
        this.temp = temp;
    }
    public String getHumidity() {
        return humidity;
    }
    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }
    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public String getWind() {
        return wind;
    }
    public void setWind(String wind) {
        this.wind = wind;
    }
}
