/*
 * Sets the app-wide default font and the UploadService namespace and HTTP stack at startup, before
 * any activity runs, and lazily holds the saved User. getUser casts the context's application to
 * App, so it needs a context from this app.
 */
package com.welnevio.spobby;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.quamedex.contentmanager.beans.User;
import com.quamedex.contentmanager.utils.SharedPreferenceUtils;

import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.okhttp.OkHttpStack;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {

    private static final String LOG_TAG = "App";
    private User user;

    @Override
    public void onCreate() {

        super.onCreate();

        // Establece la fuente por default de las vistas
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Raleway-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Establece los identificadores del paquete de UploadService
        UploadService.NAMESPACE = "com.quamedex.contentmanager";
        UploadService.HTTP_STACK = new OkHttpStack();
    }

    /**
     * Retorna el usuario guardado de la aplicación.
     *
     * @return
     */
    public static User getUser(Context context){

        App application = (App) context.getApplicationContext();

        // The user is read from shared preferences on the first call and then kept on the App
        // instance; if nothing is saved it returns null and tries again on the next call.
        if (application.user == null){

            String serializedData = SharedPreferenceUtils.getValue(context, R.string.user);
            Log.d(LOG_TAG, "User recuperado");

            if (serializedData != null)
                application.user = User.newInstance(serializedData);
            else
                Log.e(LOG_TAG, "No se recuperó ningún usuario guardado");
        }


        return application.user;
    }
}
