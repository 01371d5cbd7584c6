package com.bravitia.model.list;

/**
 * Weather read from the Yahoo weather feed. The parser returns an element even when parsing
 * fails, so isValid tells whether the current condition was read.
 */
public class BravitiaWeatherElement extends BravitiaWeather {

    public BravitiaWeatherElement(){

    }

    /**
     * @return true once the condition was parsed, which is when the image key is set; temp alone
     *         can't tell, since it defaults to 0
     */
    public boolean isValid() {
        // Calling setImage(null) makes the element invalid again, whatever temp and wind hold.
        return getImage() != null;
    }
}
