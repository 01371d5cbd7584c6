/*
 * Process-wide holder of one mutable Locale, reached through a lazily created singleton; the
 * locale stays null until setLocale is called.
 */
package com.dormedor.aam.util;

import java.util.Locale;

public class LILocalization {
    private static LILocalization INSTANCE = null;

    private Locale locale = null;

    private LILocalization() {
    }

    private static synchronized LILocalization createInstance() {
        return new LILocalization();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized LILocalization getInstance() {
        if (INSTANCE == null) {
            INSTANCE = createInstance();
        }
        return INSTANCE;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
