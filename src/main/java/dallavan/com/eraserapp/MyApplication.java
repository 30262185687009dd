package dallavan.com.eraserapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

import dallavan.com.eraserapp.ads.ImageStore;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class MyApplication extends Application {
    public static final String TAG = MyApplication.class.getSimpleName();
    private static MyApplication instance = null;
    /**
     * Reads the string under "com.dallavan.keys.URI" and returns null when none is stored. It
     * needs instance, which onCreate sets.
     */
    public static String getSavedUri(){
        return PreferenceManager.getDefaultSharedPreferences(instance).
                getString("com.dallavan.keys.URI",null);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("com.dallavan.keys.LANG", null);
        // With no stored code, the device language is left as it is.
        if (lang != null) {
            applyLanguage(getResources(), lang);
        }
        ImageStore.init(this);
        ImageStore.refresh(this);
        // instance is assigned after the ImageStore calls, so getAppContext and getSavedUri return
        // or use null during those two calls.
        instance = this;
        initImageLoader();
    }

    /**
     * Applies a language code to the default locale and the given resources. The app's start
     * applies the code that SettingFragment stored (with none stored the device language stays),
     * and SettingFragment's language dialog applies each pick.
     */
    public static void applyLanguage(Resources resources, String lang) {
        // The code is used only as a language, with no country. For example, "fr" becomes the
        // default locale and the resources' locale for later lookups.
        Locale.setDefault(new Locale(lang));
        Configuration configuration = new Configuration();
        configuration.locale = new Locale(lang);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private void initImageLoader() {
        // Images fade in over 200 ms and are cached both in memory and on disk by default.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().displayer(new FadeInBitmapDisplayer(200))
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

        // Loader threads run at priority 3, below Java's normal priority of 5, so decoding yields
        // to UI work.
        builder.threadPriority(3);
        // Keeps only one decoded size per image URI in the memory cache instead of one entry per
        // view size.
        builder.denyCacheImageMultipleSizesInMemory();
        // 52428800 is 50 × 1024 × 1024; the same value is passed to diskCacheSize below.
        builder.memoryCache(new LruMemoryCache(52428800));
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(52428800);
        // LIFO makes the newest display request load first, so thumbnails just scrolled into view
        // are not stuck behind older queued ones.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.defaultDisplayImageOptions(defaultOptions);

        ImageLoader.getInstance().init(builder.build());
    }

    public static Context getAppContext() {
        return MyApplication.instance;
    }
}
