/*
 * Callback receiving the map of pollen id to reading text once parsed.
 */
package com.bravitia.services.provider;

import java.util.Map;

public interface IBravitiaPollenProvider {

    void pollenDataready(Map<String, String> items);
}
