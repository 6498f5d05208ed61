/*
 * Fills three edit fields from the launching intent. On save, it posts a JSON object with the item
 * id and the edited text to the edit endpoint for the item's type. An OK result returns RESULT_OK
 * to the caller and closes the screen; a KO result shows the server's message and leaves the form
 * open for another attempt.
 */
package com.welnevio.spobby.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.spobby.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the title and description of one's own news item, video or album, and the HTML body of a
 * news item. Opened by Utils.editContent with the extras "type", "_id", "title", "description"
 * and, for news, "html". Only these fields are sent, so the server keeps the media as they are.
 */
public class EditarContenidoActivity extends AppCompatActivity {

    /**
     * Connection settings copied from ApiSingleton in onCreate and passed to
     * HssClientSingleton.getInstance on every save.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editar_contenido_layout);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        // getExtras returns null for an intent without extras; every read below assumes the extras
        // are present.
        final Bundle datos = getIntent().getExtras();

        final EditText editar_titulo = (EditText) findViewById(R.id.editar_titulo);
        editar_titulo.setText(datos.getString("title"));
        final EditText editar_descripcion = (EditText) findViewById(R.id.editar_descripcion);
        editar_descripcion.setText(datos.getString("description"));
        final EditText editar_html = (EditText) findViewById(R.id.editar_html);
        // The HTML field is made visible and filled only when the html extra exists. The same
        // check decides whether noti_htmlcontent is sent on save.
        if (datos.containsKey("html")) {
            editar_html.setVisibility(View.VISIBLE);
            editar_html.setText(datos.getString("html"));
        }

        Button editar_guardar = (Button) findViewById(R.id.editar_guardar);
        editar_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type must have at least four characters, because substring below throws
                // otherwise.
                String type = datos.getString("type");
                JSONObject rawpost = new JSONObject();
                try {
                    rawpost.put("_id", datos.getString("_id"));
                    rawpost.put("cont_name", String.valueOf(editar_titulo.getText()));
                    // The field prefix is the type's first four letters: noti, imag, vide.
                    rawpost.put(type.substring(0, 4) + "_descripcion", String.valueOf(editar_descripcion.getText()));
                    // Keyed on the extra's presence rather than on type, matching the visibility
                    // check in onCreate.
                    if (datos.containsKey("html"))
                        rawpost.put("noti_htmlcontent", String.valueOf(editar_html.getText()));
                } catch (JSONException e) {
                }
                // A JSONException above is swallowed, so rawpost then holds only the keys put
                // before it.
                guardar(type, rawpost);
            }
        });
    }

    public void guardar(String type, JSONObject rawpost) {
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        // For a type T, the request path is solution/object/edit/T/cachemode:Off.
        String path = "solution/object/edit/" + type + "/cachemode:Off";
        Log.d("Editar requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        Log.d("Editar requestJson", rawpost.toString());

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Editar responseApi", response.toString());
                try {
                    // Any result other than OK or KO, or a missing result key, leaves the screen
                    // open with no message.
                    if (response.getString("result").equals("OK")) {
                        // setResult runs before finish so the result reaches the calling activity.
                        setResult(RESULT_OK);
                        finish();
                    } else if (response.getString("result").equals("KO")) {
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
                // Network and HTTP errors are only logged; the form keeps its text, so the user
                // can press save again.
                Log.e("Error", String.valueOf(error));
                VolleyLog.d("Error: " + error.getMessage());
            }
        };
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }
}
