/*
 * Callback receiving the parsed BravitiaWeatherElement once the weather feed is processed.
 */
package com.bravitia.services.provider;

import com.bravitia.model.list.BravitiaWeatherElement;

public interface IBravitiaWeatherProvider {

    void weatherDataready(BravitiaWeatherElement item);
}
