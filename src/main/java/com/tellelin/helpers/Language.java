package com.tellelin.helpers;

import android.content.Context;
import android.content.res.Configuration;

import com.tellelin.android.App;

import java.util.Locale;

public class Language {

    /**
     *
     * @param resourceId   R.string.example
     * @param languageCode  iw or en or any other
     * @return The text for the specified language
     */
    public static String getStringByLocal(int resourceId, String languageCode) {
        // The configuration is copied, so only the localized context sees languageCode and the
        // app's own locale is left unchanged.
        Configuration conf = new Configuration(App.getContext().getResources().getConfiguration());
        conf.setLocale(new Locale(languageCode));
        Context localizedContext = App.getContext().createConfigurationContext(conf);

        return localizedContext.getResources().getString(resourceId);
    }
}
