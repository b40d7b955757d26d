package com.torbedex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Applies the language picked in the language popup (AppUtil.listLanguagesPopup) to a context.
 */
public class LocaleHelper {

    static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Returns a context whose resources use the stored language, or defaultLanguage when none
     * has been picked yet.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SELECTED_LANGUAGE, defaultLanguage);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }
}
