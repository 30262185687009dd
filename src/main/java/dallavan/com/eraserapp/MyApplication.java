package dallavan.com.eraserapp;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import dallavan.com.eraserapp.ads.ImageStore;

import com.e.a.b.a.g;
import com.e.a.b.c.c;
import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.e.a.b.e_2;

/**
 * instance is set in onCreate, so getSavedUri and getAppContext depend on onCreate having run.
 */
public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();
    private static MyApplication instance = null;
    public static String getSavedUri(){
        return PreferenceManager.getDefaultSharedPreferences(instance).
                getString("com.dallavan.keys.URI",null);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        ImageStore.init(this);
        ImageStore.refresh(this);
        // Set after the ImageStore calls, so getAppContext still returns null while they run.
        instance = this;
        initImageLoader();
    }

    private void initImageLoader() {
        c_2 defaultOptions = new c_2.a_2().a(new c(200))
                .d(true).b(true).d();
        e_2.a_2 builder = new e_2.a_2(this);

        builder.b(3);
        builder.a();
        // 52428800 is 50 × 1024 × 1024; the same value is passed to f below.
        builder.a(new com.e.a.a.b.a.c(52428800));
        builder.b(new com.e.a.a.a.b.c());
        builder.f(52428800);
        builder.a(g.LIFO);
        builder.a(defaultOptions);

        d_2.a().a(builder.c());
    }

    public static Context getAppContext() {
        return MyApplication.instance;
    }
}
