/*
 * Configures the shared MCApplication base for this app with a fixed version, name, app ID, key
 * string and store SKU, and picks a site from the device's default language. getSiteId reads
 * Locale.getDefault() on every call, and getWebServer, getAPIServer and getRequestLocale branch on
 * its result. All three therefore follow the current device language rather than a stored choice.
 * A French device gets the second site's URLs and fr_FR. Any other language gets the primary site
 * and a request locale from a short language table, or en_US.
 */
package com.synetia.getmale;

import android.util.Log;

import com.synetia.mc.MCApplication;

import java.util.Locale;

public class GMApplication extends MCApplication {

    private static final String TAG = "GMApplication";
    private static final int SITE_GETMALE = 1;
    private static final int SITE_MONGARS = 2;


    @Override
    public void onCreate() {
        Log.i(TAG, "Starting GMApplication");
        super.onCreate();
    }


    @Override
    public String getVersionName() {
        return "1.5.0";
    }


    @Override
    public String getName() {
        return getResources().getString(R.string.app_name);
    }


    @Override
    public String getWebServer() {
        // The server is chosen on each call, so a change of device language between calls can
        // switch hosts.
        if (getSiteId() == SITE_MONGARS) {
            return "https://secondary-site.example";
        }
        else {
            return "https://primary-site.example";
        }
    }


    @Override
    public String getAPIServer() {
        if (getSiteId() == SITE_MONGARS) {
            return "https://secondary-site.example/api";
        }
        else {
            return "https://primary-site.example/api";
        }
    }


    @Override
    public String getRequestLocale() {
        String defaultSiteLocale;
        String defaultSiteLang;
        if (getSiteId() == SITE_MONGARS) {
            defaultSiteLang = "fr";
            defaultSiteLocale = "fr_FR";
        }
        else {
            defaultSiteLang = "en";
            defaultSiteLocale = "en_US";
        }
        String appLang = Locale.getDefault().getLanguage();
        if (appLang == null)
            return defaultSiteLocale;
        // The second site is chosen only for "fr", so on that site this always matches. On the
        // primary site it matches only "en".
        if (defaultSiteLang.equals(appLang)) {
            return defaultSiteLocale;
        }
        // Example: a "de" device gets the primary site, fails the "en" check above and returns
        // "de_DE". An "it" device falls through to en_US.
        if (appLang.equals("en")) return "en_US";
        if (appLang.equals("fr")) return "fr_FR";
        if (appLang.equals("es")) return "es_ES";
        if (appLang.equals("de")) return "de_DE";
        if (appLang.equals("pt")) return "pt_BR";
        // fall back to US English for any other language
        return "en_US";
    }


    /**
     * Nothing is cached. A null language and every language except "fr" map to the primary site.
     */
    public int getSiteId() {
        String appLang = Locale.getDefault().getLanguage();
        if (appLang == null)
            return SITE_GETMALE;
        if (appLang.equals("fr")) return SITE_MONGARS;
        return SITE_GETMALE;
    }


    @Override
    public String getPK() {
        new StringBuilder().append("kJ86QjfJK").append("KK").append("LkselitiekL").toString();
        // the key is assembled in pieces; "AM".length() cubed inserts the digit 8
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ" +
               "AM".length() *
               "AM".length() *
               "AM".length() +
               "AM" +
               "IBCgKCAQEAqZzL8tswWlqF5MRvfyoRwfJXQjir55" +
               "sZ8oNNBYFhG1aF4QUb/JCJHwiWxLeLLHhm1KV/yFmrPldJPWGoFQHZIsuf32sPdbUx6tzQZf7BICaGJcFY/JjZ1zXwi52oRhc6OPciDkzkl4Q3" +
               "Aod" +
               "77FcyWVYe8uoVbclGx" +
               "t1MiBdQI6UCxHBP+5/dDZ+WkK2dG0hy8C6T52VjXX9aRIcASMN3M3gMFTu1SX1KaWeqLPe/Me5CmCn" +
               "YvZUGm+k/oltEYiU+n0XfKjoW9f8kWcqibCDqLOiQjmENc4WX2KvhEIg0W0i/LvpTyTPPlktm4p3hvKDWTn3Tg+LVBfIdT9JNBeFw7QIDAQAB";
    }


    @Override
    public int getAppID() {
        return 4;
    }


    @Override
    public String getGoogleProjectNumber() {
        return "YOUR_GOOGLE_PROJECT_NUMBER";
    }


    @Override
    public int getMainSiteOrientation() {
        return 2;
    }


    @Override
    public String getSKUForVIP(int vipLevel) {
        // The SKU does not depend on vipLevel, so every level maps to this one subscription SKU.
        return "vip.sub.1m.v1";
    }
}
