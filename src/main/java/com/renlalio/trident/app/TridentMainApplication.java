package com.renlalio.trident.app;

import android.app.Application;
import android.content.Context;

import com.renlalio.trident.app.frameworks.utils.Logger;
import com.renlalio.trident.app.sensor.RealmInitializer;

/**
 * The app's Application. onCreate keeps the static handles that the rest of the code reads
 * (under the several names its callers use) and starts what nothing else starts: the logger
 * and the encrypted database. Everything else starts when Bootstrapper is first touched.
 */
public class TridentMainApplication extends Application {

    public static TridentMainApplication instance;
    public static TridentMainApplication application;
    public static Context applicationContext;
    public static AccountSession accountSession;

    public static TridentMainApplication getInstance() {
        return instance;
    }

    public static TridentMainApplication instance() {
        return instance;
    }

    public static TridentMainApplication getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return applicationContext;
    }

    public static AccountSession accountSession() {
        return accountSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = this;
        applicationContext = getApplicationContext();
        accountSession = new AccountSession();
        Logger.INSTANCE.init(this, false);
        RealmInitializer.INSTANCE.initRealm(this);
    }
}
