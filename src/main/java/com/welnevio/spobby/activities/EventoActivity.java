/*
 * Shows a single event fetched from the content API and lets the user add it to the device
 * calendar or share it. onCreate reads connection settings and the event id from the launching
 * intent's extras. When launched with from_push it first logs in with the stored credentials,
 * stores the returned session id in ApiSingleton and only then calls mostrarEvento; otherwise it
 * calls mostrarEvento directly. mostrarEvento sends a GET and, in its response listener, fills the
 * title, description, day, month and time views and wires the calendar and share buttons with
 * values captured from that response.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EventoActivity extends DrawerActivity {
    private static final String TAG = EventoActivity.class.getSimpleName();
    private boolean isOpen = false;
    /**
     * Read from the "id" extra and inserted into the event request path.
     */
    public String idEvento;
    public HssClientSingleton hssClientSingleton;

    public String host;
    public String app;
    public String apikey;
    public String apisid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evento_layout);
        super.mostrarAtrasMenu();
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();
        // getExtras() returns null when the intent has no extras, so this activity must be started
        // with at least the "id" extra.
        Bundle datos = this.getIntent().getExtras();
        idEvento = datos.getString("id");
        // Defaults to false when the extra is absent, which takes the direct mostrarEvento path.
        Boolean from_push = datos.getBoolean("from_push",false);
        Log.d("from_push", String.valueOf(from_push));

        if(from_push)
        {
            // Push path: the normal back menu is hidden and a replacement back button opens
            // HomexActivity and finishes this activity, instead of returning to whatever launched
            // it.
            super.ocultarAtrasMenu();
            super.getBotonAtrasVacio().setVisibility(View.VISIBLE);
            super.getBotonAtrasVacio().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EventoActivity.this,HomexActivity.class);
                    EventoActivity.this.startActivity(i);
                    EventoActivity.this.finish();
                }
            });

            UserSingleton userSingleton = UserSingleton.getInstance(this);
            // The event is requested only from the login success listener; on KO a toast shows the
            // server message and the event stays unloaded, and on a network error the failure is
            // only logged.
            userlogin(userSingleton.getLogin(),userSingleton.getPassword());

        }
        else
        {
            mostrarEvento();
        }

    }

    /**
     * Fetches the event with caching off and fills the layout; the typefaces are final because the
     * response listener uses them.
     */
    public void mostrarEvento() {
        final Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        final Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        final Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        TextView tag_evento = (TextView) findViewById(R.id.tag_evento);
        tag_evento.setText("Evento");
        tag_evento.setTypeface(raleway_light);
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),host,app,apikey,apisid);
        String path = "cms/content/get/eventos/"+idEvento+"/cachemode:Off";
        Log.d("path",String.valueOf(path));
        mostrarLoadingBar();
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading views are hidden and the date container, calendar button and grey
                // bar shown before result is checked, so they appear even when result is not "OK"
                // or parsing fails.
                ocultarLoadingBar();
                ocultarContenedorLoadingBar();
                mostrarContenedorFecha();
                mostrarBotonCalendario();
                mostrarBarraGris();

                try {
                    Log.d("respuesta",response.toString());
                    Log.d("result",response.getString("result"));
                    // Only "OK" fills the views; any other result leaves them untouched, and a
                    // JSONException anywhere below stops the remaining filling without notice.
                    if(response.getString("result").equals("OK"))
                    {
                        Log.d(TAG, "API response: " + response.toString());
                        JSONObject object = response.getJSONObject("data");
                        final String titulo = object.getString("cont_name");
                        final String subtitulo = object.getString("even_descripcion");

                        // even_fecha_hora must be in the form Timestamp.valueOf accepts,
                        // yyyy-mm-dd hh:mm:ss.
                        Timestamp fecHorEvent = Timestamp.valueOf(object.getString("even_fecha_hora"));
                        final Util utiles = new Util();

                        TextView evento_titulo = (TextView) findViewById(R.id.evento_titulo);
                        evento_titulo.setText(titulo);
                        evento_titulo.setTypeface(raleway_extra_bold);

                        TextView evento_subtitulo = (TextView) findViewById(R.id.evento_subtitulo);
                        evento_subtitulo.setText(subtitulo);
                        evento_subtitulo.setTypeface(raleway_light);

                        int dia;

                        dia = utiles.getDayFromTimestamp(fecHorEvent);

                        TextView dia_evento = (TextView) findViewById(R.id.dia_evento);
                        dia_evento.setTypeface(raleway_extra_bold);

                        // Pads single-digit days to two characters: 7 shows as "07", 12 as "12".
                        if (dia < 10) {


                            dia_evento.setText("0" + String.valueOf(dia));

                        } else {


                            dia_evento.setText(String.valueOf(dia));

                        }

                        String mes = utiles.getNombreMes(fecHorEvent);

                        TextView mes_evento = (TextView) findViewById(R.id.mes_evento);
                        mes_evento.setTypeface(raleway_extra_bold);
                        mes_evento.setText(mes);

                        final String hora =  utiles.getHoraFromTimestamp(fecHorEvent)+"  hs";

                        TextView hora_evento = (TextView) findViewById(R.id.hora_evento);

                        hora_evento.setTypeface(raleway_light);
                        hora_evento.setText(hora);
                        final int day = utiles.getDayFromTimestamp(fecHorEvent);
                        // Reduced by one because it is passed on to GregorianCalendar, whose
                        // months count from 0.
                        final int month = utiles.getMonthFromTimestamp(fecHorEvent)-1;
                        final int year = utiles.getYearFromTimestamp(fecHorEvent);
                        Button boton_calendario = (Button) findViewById(R.id.boton_calendario);
                        boton_calendario.setTypeface(raleway_bold);

                        View.OnClickListener goToIntentEvent = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // notifyAllday is false, so the event is offered as a timed event
                                // rather than an all-day one.
                                agregarEvento(titulo, subtitulo, day, month, year, false);

                            }
                        };

                        boton_calendario.setOnClickListener(goToIntentEvent);


                        // Readable date used in the share text, as "<day> de <month name> de
                        // <year>"; unlike dia_evento, the day is not zero-padded here.
                        final String fecha = String.valueOf(day) + " de " + utiles.getNombreMes(fecHorEvent) + " de " + utiles.getYearFromTimestamp(fecHorEvent);

                        ImageButton boton_share = (ImageButton) findViewById(R.id.boton_share);

                        View.OnClickListener goToShare = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Title, description, date and time are captured from this
                                // response; the share text is built only when the button is
                                // tapped.
                                shareWithApps(titulo, subtitulo, fecha, hora);

                            }
                        };

                        boton_share.setOnClickListener(goToShare);
                    }
                } catch (JSONException e) {
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Only the bar is hidden on failure; the loading container, date container and
                // buttons keep their earlier visibility because those calls live in the success
                // listener.
                ocultarLoadingBar();
            }
        };
        hssClientSingleton.RequestApiGet(path,responseListener,errorListener);
    }

    /**
     * Hands off to whatever app handles an ACTION_INSERT for events, prefilled with title and
     * description; nothing is saved until the user confirms there. Start and end are the same
     * instant, midnight in the default time zone of the given date.
     */
    public void agregarEvento(String nombreEvento, String descripcionEvento, int day, int month, int year, Boolean notifyAllday) {

        Intent calIntent = new Intent(Intent.ACTION_INSERT);
        calIntent.setType("vnd.android.cursor.item/event");

        calIntent.putExtra(CalendarContract.Events.TITLE, nombreEvento);
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, descripcionEvento);

        // month must be 0-based here; mostrarEvento subtracts 1 before calling.
        GregorianCalendar calDate = new GregorianCalendar(year, month, day);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, notifyAllday);
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());
        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,calDate.getTimeInMillis());

        startActivity(calIntent);

    }

    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    /**
     * Hides DrawerActivity's loading container, which is separate from the bar itself.
     */
    public void ocultarContenedorLoadingBar() {

        super.hideLoadingContainer();
    }

    public void mostrarBotonCalendario() {

        Button boton_calendario = (Button) findViewById(R.id.boton_calendario);
        boton_calendario.setVisibility(View.VISIBLE);
    }

    public void mostrarContenedorFecha(){

        LinearLayout contenedor_fecha = (LinearLayout) findViewById(R.id.contenedor_fecha);
        contenedor_fecha.setVisibility(View.VISIBLE);

    }
    public void mostrarBarraGris(){

        RelativeLayout barra_gris = (RelativeLayout) findViewById(R.id.barra_gris);
        barra_gris.setVisibility(View.VISIBLE);
    }
    public void shareWithApps(String nombre, String descripcion, String fecha, String hora) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo_spobby);

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/logo_spobby.png";

        File file = new File(path);

        // If writing fails, the exception is printed and the intent is still sent with the same
        // URI.
        try {

            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        // getPath returns the path string the File was built from, so path keeps the same value.
        path = file.getPath();


        Uri bmpUri = Uri.parse("file://" + path);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Evento : " + nombre + "\n" + descripcion + "\nFecha : " + fecha + "\n" + hora + "\nhttp://www.sportapp.example/");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.setType("*/*");

        startActivity(Intent.createChooser(shareIntent, "Compartir noticia usando:"));

    }

    /**
     * Logs in by posting the password in the body to a path containing the login; on result OK the
     * returned sid is stored in ApiSingleton before mostrarEvento is called. The local client
     * shadows the field of the same name.
     */
    private void userlogin(String login, String password)
    {
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),host,app,apikey,apisid);

        final String path = "users/login/login/"+login+"/cachemode:Off";
        Log.d("Login requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        JSONObject rawpost = new JSONObject();
        try {

            rawpost.put("password", password);

        } catch (JSONException e) {
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.d("result",response.getString("result"));
                    if(response.getString("result").equals("OK")) {
                        String sid = response.getJSONObject("data").getString("sid");
                        ApiSingleton apiSingleton = ApiSingleton.getInstance();
                        apiSingleton.setApisid(sid);
                        Log.d(TAG, "new APISID set");
                        mostrarEvento();
                    }

                    else if(response.getString("result").equals("KO")){

                        Toast toast = Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }

                } catch (JSONException e) {
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure is only logged; the event is never requested in this case.
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }



}
