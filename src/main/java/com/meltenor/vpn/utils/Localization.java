/*
 * Switches the app's locale while it runs. The locale in effect at construction is kept so that
 * setCurrentLocale can restore it, and setNewLocale applies a locale built from a language string.
 * Both go through changeLocale, which sets the JVM default and updates the context's resource
 * configuration.
 */
package com.meltenor.vpn.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class Localization {

    private Context context;
    private Locale currentLocale;
    private Locale newLocale;

    public Localization(Context context) {
        this.context = context;
        currentLocale = Locale.getDefault();
    }

    public void setCurrentLocale() {
        changeLocale(currentLocale);
    }

    public Locale getCurrentLocale() {
        return currentLocale;
    }

    public void setNewLocale(String localeStr) {
        // Builds a language-only locale, for example "de" with no country.
        newLocale = new Locale(localeStr);
        changeLocale(newLocale);
    }

    public Locale getNewLocale() {
        return newLocale;
    }

    void changeLocale(Locale locale) {            //Changes the default locale and the app resources configuration

        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

}
