/*
 * Shows one image, named by the nombreImg intent extra, in a zoomable TouchImageView sized to the
 * layout width. onCreate reads the API settings, builds the media path and asks HssClientSingleton
 * for the bitmap. On success the bitmap is set on the view. On failure this activity finishes and
 * starts a new one with the same extra, so it keeps requesting until an image loads or the user
 * leaves.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.R;
import com.welnevio.spobby.TouchImageView;

public class VisualizadorActivity extends DrawerActivity{

    public String host;
    public String app;
    public String apikey;
    public String apisid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visualizador_layout);

        super.ocultarLogoMenu();
        super.mostrarAtrasMenu();

        //Datos de Api
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        // Instancias HSS
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        //Obtener nombre de imagen a buscar
        Bundle bundle = getIntent().getExtras();
        final String nombreImg = bundle.getString("nombreImg");
        Log.d("nombre imagen",nombreImg);

        //Aplicar fuentes
        final TextView cargando_font = (TextView) findViewById(R.id.texto_cargando);
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");
        cargando_font.setTypeface(raleway_thin);

        //path para peticion de imagen
        int ancho = super.getLayoutWidth();
        // The requested width follows the layout: for a width of 720 the path becomes
        // cdn/media/get/fotos2/w720/<nombreImg>.jpg.
        String imgsize = "w" + ancho;
        // Declared final so the anonymous response listener can set the bitmap on it.
        final TouchImageView imageView = (TouchImageView)findViewById(R.id.visualizador);//ImageView
        final String path = "cdn/media/get/fotos2/" + imgsize +"/" + nombreImg + ".jpg";
        Log.d("path imagen", path);

        //Respuestas
        Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap bitmap) {

                // imagen encontrada
                imageView.setImageBitmap(bitmap);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                    // reintentar abriendo de nuevo el visualizador
                    Intent i = new Intent(getApplicationContext(), VisualizadorActivity.class);
                    // The image name is passed again so the new activity requests the same path.
                    i.putExtra("nombreImg",nombreImg);
                    // Required because the activity is started from the application context, which
                    // is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Finishing before starting the new instance removes the failed screen, so
                    // each attempt replaces it instead of stacking copies.
                    finish();
                    getApplicationContext().startActivity(i);
            }
        };

        hssClientSingleton.RequestApiImg(path, responseListener, errorListener);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visualizador, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to
            // DrawerActivity.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
