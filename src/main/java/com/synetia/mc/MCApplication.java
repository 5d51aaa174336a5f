/*
 * Keeps the running application in a static field that is set in onCreate, so sharedApplication()
 * returns null before that. Each concrete site subclass supplies the abstract values; MCAPIService
 * reads getAPIServer() from it on every request.
 */
package com.synetia.mc;

import android.app.Application;

/**
 * Base of each site's application: the site gives its servers, locale and store settings.
 */
public abstract class MCApplication extends Application {

    private static MCApplication sharedApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedApplication = this;
    }

    public static MCApplication sharedApplication() {
        return sharedApplication;
    }

    public abstract String getVersionName();

    public abstract String getName();

    public abstract String getWebServer();

    public abstract String getAPIServer();

    public abstract String getRequestLocale();

    public abstract String getPK();

    public abstract int getAppID();

    public abstract String getGoogleProjectNumber();

    public abstract int getMainSiteOrientation();

    public abstract String getSKUForVIP(int vipLevel);
}
