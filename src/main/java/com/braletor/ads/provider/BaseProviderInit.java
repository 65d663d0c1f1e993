package com.braletor.ads.provider;

import android.app.Application;

/**
 * Starts an ad platform's SDK; the Application calls it before any activity.
 */
public abstract class BaseProviderInit {
    public abstract void init(Application application);
}
