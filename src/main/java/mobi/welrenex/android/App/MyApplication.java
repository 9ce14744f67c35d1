/*
 * Builds process-wide state in static fields when the process starts (the preference snapshot, the
 * application context and an EmptyDataClass instance) and starts MessageService. Code reading
 * these statics finds null until onCreate has run.
 */
package mobi.welrenex.android.App;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.bumptech.glide.Glide;

import mobi.welrenex.android.Over.Data.EmptyDataClass;
import mobi.welrenex.android.Over.Service.MessageService;

public class MyApplication extends Application{

    public static AppConfig settings;
    String tag = "MyApplication";
    public static Context appContext;
    public static MessageService messageService;
    public static EmptyDataClass dataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppConfig.create(this);
        startService(new Intent(this, MessageService.class));
        appContext = getApplicationContext();
        dataManager = new EmptyDataClass();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes from secondary dex files can load from the
        // start.
        MultiDex.install(this);
    }

}
