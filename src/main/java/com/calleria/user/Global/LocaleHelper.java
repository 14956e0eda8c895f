package com.calleria.user.Global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's chosen language ("de", "en" or "tr"; "en" until one is chosen). Each screen wraps its
 * base context with onAttach, so its resources load in that language.
 */
public class LocaleHelper {
    private static final String PREFS_NAME = "com.calleria.user.LOCALE";
    private static final String KEY_LANGUAGE = "SELECTED_LANGUAGE";
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * The context to attach in place of the given one: the same, with the stored language in its
     * Configuration.
     */
    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static String getLanguage(Context context) {
        return getPreferences(context).getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
    }

    /**
     * Stores the language and returns the context with it applied. Screens already open keep
     * their language until they are created again.
     */
    public static Context setLocale(Context context, String language) {
        getPreferences(context).edit().putString(KEY_LANGUAGE, language).apply();
        return updateResources(context, language);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Context updateResources(Context context, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration);
    }
}
