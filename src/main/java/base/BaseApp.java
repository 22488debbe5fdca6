package base;

import android.app.Application;
import android.content.Context;

/**
 * The Application base: keeps the application context for code that has no other way to reach it.
 */
public class BaseApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
