/*
 * Shows one news item fetched by its id from the content API, then adds a banner carousel, a like
 * button with a count, comments, sharing and, for the item's owner, an edit button. onCreate reads
 * the id from the launching intent and either calls mostrarNoticia directly or, when opened from a
 * push, first logs in through userlogin and calls it on success. The news response drives the
 * rest: it builds the filters passed to mostrarBanners and the image id passed to mostrarImagen.
 * The modal overlay shown at start is hidden by whichever response or error ends the loading path.
 * The banner timer is cancelled whenever it is replaced and in onDestroy.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.welnevio.spobby.Analytics;
import com.welnevio.spobby.App;
import com.welnevio.spobby.BannersSingleton;
import com.welnevio.spobby.R;
import com.welnevio.spobby.fragments.NotiBannerSlidePageFragment;
import com.welnevio.spobby.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticiaActivity extends DrawerActivity {

    private static final String TAG = NoticiaActivity.class.getSimpleName();
    /**
     * Reassigned from HssClientSingleton.getInstance before most requests; mostrarImagen uses it
     * without reassigning, so it relies on mostrarNoticia having set it first.
     */
    public HssClientSingleton hssClientSingleton;
    /**
     * Id of the shown news item, taken from the "id" extra. It is the content id in every request
     * and, prefixed by the user id, forms the like object id.
     */
    public String idNoticia;
    /**
     * Connection settings copied from ApiSingleton once in onCreate and passed on each getInstance
     * call.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    /**
     * Set by the mostrarImagen response and read by shareWithApps when hayImagen is true.
     */
    public Bitmap imgNoticiaBitmap;
    /**
     * Becomes true in mostrarNoticia once the news has an image id, before the image request is
     * sent.
     */
    public Boolean hayImagen;
    /**
     * Index of the next banner page for the rotation timer; mostrarBanners resets it to 0 and the
     * timer task advances it on the UI thread.
     */
    public int count;
    /**
     * Page count reported by ScreenSlidePagerAdapter, rebuilt from zero on each banner response as
     * one per ad returned.
     */
    private int bannersNumPages;
    /**
     * Starts as the "owner" extra and is overwritten with cont_owner from the news response, which
     * is what decides the edit button.
     */
    private String owner;
    private ProgressDialog pDialog;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Banner rotation timer; a previous instance is cancelled before a new one is made and again
     * in onDestroy, so only one rotation runs at a time.
     */
    private Timer timer;

    // Like
    private boolean liked;
    /**
     * Its image mirrors the liked field: the liked drawable when the user's like object exists,
     * else the like drawable. liked also decides whether sendLike adds or removes.
     */
    private ImageButton imageButtonLike;
    /**
     * Wired to Utils.editContent only when the current user owns the news; otherwise it is hidden
     * in the news response.
     */
    private ImageButton imageButtonEdit;


    /**
     * Opened under the app's package name; here only its "running" flag is read, for logging.
     */
    public SharedPreferences sharedPreferences;

    /**
     * Sets up the screen, starts the news load path and the like requests, and reports the content
     * view to Analytics. The modal is shown before either load path starts so the response or
     * error handlers can hide it. The font and click wiring that follows runs while those requests
     * are pending.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noticia_layout);

        sharedPreferences = getSharedPreferences("com.welnevio.spobby", MODE_PRIVATE);
        Log.d("aplicacion abierta", String.valueOf(sharedPreferences.getBoolean("running", false)));



        super.mostrarAtrasMenu();

        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host = apiSingleton.getHost();
        this.app = apiSingleton.getApp();
        this.apikey = apiSingleton.getApikey();
        this.apisid = apiSingleton.getApisid();
        this.hayImagen = false;

        // The launching intent must carry extras with "id"; "owner" and "from_push" are optional,
        // the latter defaulting to false.
        Bundle datos = getIntent().getExtras();
        this.idNoticia = datos.getString("id");
        this.owner = datos.getString("owner");
        Boolean from_push = datos.getBoolean("from_push", false);

        Log.d("from_push", String.valueOf(from_push));

        // Mostramos modal
        mostrarModal("Cargando Noticia");

        // Opened from a push, the back arrow is replaced by a button that starts HomexActivity and
        // finishes this activity. The news is loaded only after userlogin succeeds, because its
        // success handler stores the new session id and then calls mostrarNoticia.
        if (from_push) {
            super.ocultarAtrasMenu();
            super.getBotonAtrasVacio().setVisibility(View.VISIBLE);
            super.getBotonAtrasVacio().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(NoticiaActivity.this, HomexActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            UserSingleton userSingleton = UserSingleton.getInstance(this);
            userlogin(userSingleton.getLogin(), userSingleton.getPassword());
        } else {
            mostrarNoticia();
        }

        // Typefaces
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-ExtraBold.ttf");
        // Fonts are loaded from the app assets on each onCreate and applied to the static labels;
        // their texts are filled in later by the news response.
        Typeface raleway_heavy = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Heavy.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Light.ttf");
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");

        TextView titulo = (TextView) findViewById(R.id.noticiaTitulo);
        titulo.setTypeface(raleway_extra_bold);

        TextView subtitulo = (TextView) findViewById(R.id.noticiaSubtitulo);
        subtitulo.setTypeface(raleway_regular);

        TextView tag_noticia = (TextView) findViewById(R.id.tag_noticia);
        tag_noticia.setTypeface(raleway_light);

        TextView publicado_el = (TextView) findViewById(R.id.publicado_el);
        publicado_el.setTypeface(raleway_light);

        TextView fecha_publicacion = (TextView) findViewById(R.id.fecha_publicacion);
        fecha_publicacion.setTypeface(raleway_light);

        // The like button toggles through sendLike, whose endpoint depends on the liked state
        // loaded by getLikes.
        this.imageButtonLike = (ImageButton) findViewById(R.id.boton_like);
        this.imageButtonLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLike();
            }
        });


        // Comments open in CommentsActivity, keyed by the same news id under "contentId".
        ImageButton imageButtonComments = (ImageButton) findViewById(R.id.boton_comment);
        imageButtonComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NoticiaActivity.this, CommentsActivity.class);
                intent.putExtra("contentId", idNoticia);
                startActivity(intent);
            }
        });

        this.imageButtonEdit = (ImageButton) findViewById(R.id.boton_edit);

        // Get likes count
        getLikes();

        // Send stats
        Analytics.sendContentClick(getApplicationContext(), App.getUser(this).user_email, idNoticia, "noticias");
    }

    /**
     * Request code 8 with RESULT_OK re-runs mostrarNoticia, so title, body, image and banners are
     * rebuilt from the server. Any other result leaves the screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == 8)) {
            mostrarNoticia();
        }
    }

    /**
     * Requests the news item with caching on and, on a result of "OK", fills every view from its
     * data object. The modal is hidden first, so it disappears even when the result is not "OK" or
     * parsing fails. A JSONException stops the remaining updates at the field that failed and is
     * only logged.
     */
    public void mostrarNoticia() {

        // HTML header y footer
        String htmlheader = super.getHtmlHeader();
        String htmlfooter = super.getHtmlFooter();

        // HSS CODE
        this.hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);
        // Example: id "abc" gives the path cms/content/get/noticias/abc/cachemode:On, which the
        // client appends to its API base URL.
        String apiresource = "cms/content/get/noticias/" + this.idNoticia + "/cachemode:On";
        String path = String.valueOf(apiresource);
        Log.d("Noticia requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Ocultamos modal
                ocultarModal();
                try {
                    Log.d("respuesta", response.toString());
                    Log.d("result", response.getString("result"));
                    if (response.getString("result").equals("OK")) {
                        Log.d(TAG, "API response: " + response.toString());

                        JSONObject data = response.getJSONObject("data");
                        String titulo = data.getString("cont_name");
                        String subtitulo = data.getString("noti_descripcion");
                        String htmlcontent = data.getString("noti_htmlcontent");
                        // The image id stays empty unless noti_imagen is an object with an _id. An
                        // empty value later skips mostrarImagen and is also what the edit bundle
                        // carries.
                        JSONObject imagen;
                        String nombre_imagen = "";

                        if (data.has("noti_imagen")) {
                            if (data.getJSONObject("noti_imagen").has("_id")) {
                                imagen = data.getJSONObject("noti_imagen");
                                nombre_imagen = imagen.getString("_id");
                            }
                        }

                        owner = data.getString("cont_owner");

                        // Only the owner gets a working edit button. The bundle is built once here
                        // and captured by the click handler, so it holds the values of this
                        // response.
                        if (App.getUser(NoticiaActivity.this).user_id.equals(owner)) {
                            final Bundle bundle = new Bundle();
                            bundle.putString("_id", idNoticia);
                            bundle.putString("title", titulo);
                            bundle.putString("description", subtitulo);
                            bundle.putString("html", htmlcontent);
                            bundle.putString("image", nombre_imagen);

                            imageButtonEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.editContent(NoticiaActivity.this, "noticias", bundle);
                                }
                            });
                        } else {
                            imageButtonEdit.setVisibility(View.GONE);
                        }

                        // The news relations become banner filters on the matching ad fields: one
                        // filter per relation type that yields at least one id. Each filter's
                        // field is also listed as a facet.
                        JSONArray filters = new JSONArray();
                        JSONArray facets = new JSONArray();

                        // The tag label defaults to "Noticia" and takes the term_name of the first
                        // discipline only when that entry has an _id. Example: [{_id:"d1",
                        // term_name:"Tenis"}, {term_name:"x"}] shows "Tenis" and filters on
                        // ["d1"], since entries without _id are skipped.
                        String tag_noticia = "Noticia";
                        if (data.has("rel_noticiadisciplinas")) {
                            JSONArray terms = new JSONArray();
                            if (data.getJSONArray("rel_noticiadisciplinas").length() > 0) {
                                if (data.getJSONArray("rel_noticiadisciplinas").getJSONObject(0).has("_id")) {
                                    tag_noticia = data.getJSONArray("rel_noticiadisciplinas").getJSONObject(0).getString("term_name");
                                }
                                for (int i = 0; i < data.getJSONArray("rel_noticiadisciplinas").length(); i++) {
                                    if (data.getJSONArray("rel_noticiadisciplinas").getJSONObject(i).has("_id")) {
                                        try {
                                            terms.put(data.getJSONArray("rel_noticiadisciplinas").getJSONObject(i).getString("_id"));
                                        } catch (JSONException e) {
                                            Log.e("ERROR", e.getMessage());
                                        }
                                    }
                                }
                                if (terms.length() > 0) {
                                    JSONObject filter = new JSONObject();
                                    try {
                                        filter.put("filter", "rel_anunciodisciplinas");
                                        filter.put("terms", terms);
                                        filters.put(filter);
                                        facets.put("rel_anunciodisciplinas");
                                    } catch (JSONException e) {
                                        Log.e("ERROR", e.getMessage());
                                    }
                                }
                            }
                        }
                        // The same collection is done for the news entities, mapped to
                        // rel_anuncioentes. With both relations present, the filters array holds
                        // two entries, which mostrarBanners combines with "or".
                        if (data.has("rel_noticiaentes")) {
                            JSONArray terms = new JSONArray();
                            if (data.getJSONArray("rel_noticiaentes").length() > 0) {
                                for (int i = 0; i < data.getJSONArray("rel_noticiaentes").length(); i++) {
                                    if (data.getJSONArray("rel_noticiaentes").getJSONObject(i).has("_id")) {
                                        try {
                                            terms.put(data.getJSONArray("rel_noticiaentes").getJSONObject(i).getString("_id"));
                                        } catch (JSONException e) {
                                            Log.e("ERROR", e.getMessage());
                                        }
                                    }
                                }
                                if (terms.length() > 0) {
                                    JSONObject filter = new JSONObject();
                                    try {
                                        filter.put("filter", "rel_anuncioentes");
                                        filter.put("terms", terms);
                                        filters.put(filter);
                                        facets.put("rel_anuncioentes");
                                    } catch (JSONException e) {
                                        Log.e("ERROR", e.getMessage());
                                    }
                                }
                            }
                        }
                        Log.d("FILTERS BANNERS", filters.toString());
                        Log.d("FACETS BANNERS", facets.toString());
                        // Banners are requested on every news response, including reloads from
                        // onActivityResult; an empty filters array is still sent.
                        mostrarBanners(filters, facets);


                        TextView tag = (TextView) findViewById(R.id.tag_noticia);
                        tag.setText(tag_noticia);

                        // _date must be in the JDBC timestamp escape form yyyy-mm-dd
                        // hh:mm:ss[.fffffffff] for Timestamp.valueOf; Util then formats it for
                        // display.
                        Timestamp fecha_pub = Timestamp.valueOf(data.getString("_date"));
                        Util utiles = new Util();
                        String fecha = utiles.getFechaFromTimestamp(fecha_pub);

                        Log.d("html", htmlcontent);
                        // The body is wrapped between the header and footer supplied by
                        // DrawerActivity before it is loaded.
                        String html = htmlheader + htmlcontent + htmlfooter;

                        TextView titulo1 = (TextView) findViewById(R.id.noticiaTitulo);
                        titulo1.setText(titulo);
                        TextView subtitulo1 = (TextView) findViewById(R.id.noticiaSubtitulo);
                        subtitulo1.setText(subtitulo);

                        // The image request goes out only when an image id was found. hayImagen
                        // then tells shareWithApps to use the downloaded bitmap rather than the
                        // logo.
                        if (!nombre_imagen.equals("")) {
                            hayImagen = true;
                            mostrarImagen(nombre_imagen);
                        }


                        TextView fecha_publicacion = (TextView) findViewById(R.id.fecha_publicacion);
                        fecha_publicacion.setText(fecha);

                        WebView webViewNoticias = (WebView) findViewById(R.id.webViewNoticias);
                        // The asset-folder base URL lets relative references in the header and
                        // footer resolve to files under assets/test_web.
                        webViewNoticias.loadDataWithBaseURL("file:///android_asset/test_web/", html, "text/html", "UTF-8", null);

                        // Sharing here goes through Utils.shareContent with the content type and
                        // id, not through this activity's shareWithApps.
                        ImageButton boton_compartir = (ImageButton) findViewById(R.id.boton_compartir);
                        View.OnClickListener shareNoticia = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.shareContent(NoticiaActivity.this, "noticias", idNoticia);
                            }
                        };
                        boton_compartir.setOnClickListener(shareNoticia);
                    }
                } catch (JSONException e) {
                    Log.e("ERROR", e.getMessage());
                }

            }
        };

        // Creamos listener de error
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // A network failure only logs and hides the modal, leaving the views with their layout
            // defaults.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };

        // Ejecutamos consulta al servidor
        hssClientSingleton.RequestApiGet(path, responseListener, errorListener);
    }

    /**
     * Get likes count
     */
    public void getLikes() {

        // Makes two independent requests: a GET for this user's like object and a POST search that
        // counts all likes on the news. The like id is the user id followed by the news id with no
        // separator; user "u1" and news "n9" give "u1n9". sendLike builds the same id, so the two
        // must stay in step.
        this.hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);
        String idUser = UserSingleton.getInstance(this).getId();
        String idLike = idUser + this.idNoticia;

        String apiresource = "cms/content/get/like/" + idLike + "/cachemode:Off";
        String path = String.valueOf(apiresource);
        Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("respuesta", response.toString());
                    Log.d("result", response.getString("result"));
                    if (response.getString("result").equals("OK")) {
                        Log.d(TAG, "API response: " + response.toString());

                        JSONObject data = response.getJSONObject("data");
                        // Any non-empty data object means the like exists. An empty one sets liked
                        // to false, and a result other than "OK" leaves it unchanged.
                        liked = data.length() > 0;

                        if (liked) {
                            imageButtonLike.setImageResource(R.drawable.liked);
                        } else {
                            imageButtonLike.setImageResource(R.drawable.like);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("ERROR", e.getMessage());
                }

            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };

        // Ejecutamos consulta al servidor
        hssClientSingleton.RequestApiGet(path, responseListener, errorListener);

        // JSON REQUEST
        String apiResourcePost = "cms/content/search/like/cors:On/cachemode:Off";
        // The count search matches likes whose content_id equals this news id, with body
        // {"filtersbool":{"and":[{"filter":"content_id","terms":[id]}]}}.
        path = String.valueOf(apiResourcePost);
        Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + path);

        JSONObject jsonBoolFilter = new JSONObject();
        try {
            JSONArray filters = new JSONArray();
            JSONObject filterContent = new JSONObject();
            filterContent.put("filter", "content_id");
            filterContent.put("terms", (new JSONArray()).put(this.idNoticia));
            filters.put(filterContent);

            jsonBoolFilter.put("filtersbool", (new JSONObject()).put("and", filters));
            Log.d("Like json", jsonBoolFilter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener1 = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    try {
                        Log.d("respuesta", response.toString());
                        Log.d("result", response.getString("result"));
                        if (response.getString("result").equals("OK")) {
                            Log.d(TAG, "API response: " + response.toString());

                            JSONObject data = response.getJSONObject("data");
                            // The server total overwrites the label, which sendLike later reads
                            // back and adjusts by one.
                            int count = data.getInt("totals");

                            TextView text_like = (TextView) findViewById(R.id.text_like);
                            text_like.setText(String.valueOf(count));
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", e.getMessage());
                    }

                }
            };

        // Errors from either request are only logged; the button image and the count keep their
        // previous values.
        Response.ErrorListener errorListener1 = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", String.valueOf(error));
                    VolleyLog.d(TAG, "Error: " + error.getMessage());
                }
            };

            // Ejecutamos consulta al servidor
            hssClientSingleton.RequestApiPost(path, jsonBoolFilter, responseListener1, errorListener1);
        }

    /**
     * Send like
     */
    public void sendLike() {

        // HSS CODE
        this.hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);
        // Posts either an edit or a remove of the like object, depending on liked. Only after an
        // "OK" result does it update the label, the liked flag and the button image. Until that
        // response arrives liked is unchanged, so the request a tap sends depends on the last
        // confirmed state.
        JSONObject jsonBoolFilter = new JSONObject();
        String apiresource;
        String path;
        Response.Listener<JSONObject> responseListener;

        // Adding sends the full object keyed by user id plus news id, with user, content and type
        // "noticias"; removing sends only that _id.
        if (!this.liked) {
            apiresource = "solution/object/edit/like/cachemode:Off";
            path = String.valueOf(apiresource);
            Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + path);
            try {
                jsonBoolFilter.put("_id", UserSingleton.getInstance(this).getId() + this.idNoticia);
                jsonBoolFilter.put("user_id", UserSingleton.getInstance(this).getId());
                jsonBoolFilter.put("content_id", this.idNoticia);
                jsonBoolFilter.put("content_type", "noticias");
                Log.d("Like json", jsonBoolFilter.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("respuesta", response.toString());
                        Log.d("result", response.getString("result"));
                        if (response.getString("result").equals("OK")) {
                            Log.d(TAG, "API response: " + response.toString());

                            TextView text_like = (TextView) findViewById(R.id.text_like);
                            // The count is adjusted locally instead of being queried again: a
                            // label of "5" becomes "6" here and "4" in the remove branch. The
                            // label must hold plain integer text for Integer.valueOf.
                            int count = (Integer.valueOf(String.valueOf(text_like.getText())));
                            count++;
                            text_like.setText(String.valueOf(count));
                            liked = true;
                            imageButtonLike.setImageResource(R.drawable.liked);
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", e.getMessage());
                    }

                }
            };
        } else {
            apiresource = "solution/object/remove/like/cachemode:Off";
            path = String.valueOf(apiresource);
            Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + path);
            try {
                jsonBoolFilter.put("_id", UserSingleton.getInstance(this).getId() + this.idNoticia);
                Log.d("Like json", jsonBoolFilter.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.d("respuesta", response.toString());
                        Log.d("result", response.getString("result"));
                        if (response.getString("result").equals("OK")) {
                            Log.d(TAG, "API response: " + response.toString());

                            TextView text_like = (TextView) findViewById(R.id.text_like);
                            int count = ((Integer.valueOf(String.valueOf(text_like.getText())) - 1));
                            text_like.setText(String.valueOf(count));
                            liked = false;
                            imageButtonLike.setImageResource(R.drawable.like);
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", e.getMessage());
                    }

                }
            };
        }

        // On failure nothing changes on screen, so another tap sends the same kind of request
        // again.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };

        // Ejecutamos consulta al servidor
        hssClientSingleton.RequestApiPost(path, jsonBoolFilter, responseListener, errorListener);
    }

    /**
     * Posts an ad search built from the news filters and rebuilds the banner pager from the
     * result. Example body:
     * {"filtersbool":{"or":filters},"facets":facets,"fields":[],"sorts":{"_date":{"order":"desc"}}}.
     * Any ad matching one filter qualifies, and results come in descending _date order.
     */
    public void mostrarBanners(JSONArray filters, JSONArray facets) {
        String apiresource = "cms/content/search/anuncios/cachemode:On/pagemode:All/objectfields:list/";
        String path = String.valueOf(apiresource);
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);
        // Resetting count here restarts the rotation from page 0 whenever banners are reloaded.
        this.count = 0;
        Log.d("BannersNoti requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        JSONObject rawpost = new JSONObject();
        JSONObject filtersbool = new JSONObject();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();
        try {
            filtersbool.put("or", filters);
            orden.put("order", "desc");
            campo.put("_date", orden);
            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d("BannersNoti requestJson", rawpost.toString());
        } catch (JSONException e) {

        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray anuncios = response.getJSONObject("data").getJSONArray("objects");
                    BannersSingleton bannersSingleton = BannersSingleton.getInstance();
                    // The shared BannersSingleton list is cleared before refilling, so a reload
                    // replaces the banners rather than appending to them.
                    bannersSingleton.resetNoticiaBanners();
                    LinearLayout layout = (LinearLayout) findViewById(R.id.noticias);
                    // Image width and pager height follow the current width of the news layout. A
                    // width of 720 px gives alto = ceil(720 * 0.17) = 123 and imgsize
                    // "w720:cparp100x17".
                    int ancho = layout.getWidth();
                    int alto = (int) Math.ceil(ancho * 0.17);
                    String imgsize = "w" + ancho + ":cparp100x17";
                    bannersNumPages = 0;
                    if (anuncios.length() > 0) {
                        for (int i = 0; i < anuncios.length(); i++) {
                            // One page per ad. Each ad must have anun_link and an anun_imagen
                            // object with _id; otherwise the JSONException aborts the rest of this
                            // handler, pager setup included.
                            bannersNumPages++;
                            String linkBanner = anuncios.getJSONObject(i).getString("anun_link");
                            JSONObject objetoImagen = anuncios.getJSONObject(i).getJSONObject("anun_imagen");
                            String nombreImagen = objetoImagen.getString("_id");

                            String urlImagen = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/" + imgsize + "/" + nombreImagen + ".jpg";
                            bannersSingleton.setNoticiaBanner(urlImagen, linkBanner);
                        }
                    }
                    // A new adapter is created each time, so getCount reflects the freshly counted
                    // bannersNumPages.
                    mPager = (ViewPager) findViewById(R.id.pager);
                    mPager.getLayoutParams().height = alto;
                    mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                    mPager.setAdapter(mPagerAdapter);
                    mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            invalidateOptionsMenu();
                        }
                    });

                    // Cancelling the previous timer keeps reloads from running two rotations on
                    // the same pager.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Timer tasks run on the timer's own thread, so the pager is moved through
                    // runOnUiThread. The first move comes after 1 s, then every 6 s. Tracing count
                    // from 0 gives pages 0, 1, 2, then the step with count 3 resets it and shows
                    // 0, and the next step shows 0 again before 1.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (count <= 2) {
                                        mPager.setCurrentItem(count);
                                        count++;
                                    } else {
                                        count = 0;
                                        mPager.setCurrentItem(count);
                                    }
                                }
                            });
                        }
                    }, 1000, 6000);
                } catch (JSONException e) {

                }
                Log.d("respuestaApi", response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    /**
     * Delegates to the loading bar of DrawerActivity.
     */
    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    /**
     * Cancels the banner timer so no further page changes are posted for this activity, and
     * dismisses the progress dialog if one is held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        hidePDialog();
    }

    /**
     * Nulling the field after dismiss makes repeated calls do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Opens a share chooser with title and description plus a fixed site link as text, and an
     * image as stream. With an image, a new MediaStore entry is inserted and the downloaded bitmap
     * is written into it as JPEG at quality 100; the chooser opens only if compress reports
     * success, and any exception just prints its trace. Without an image, the app logo is written
     * to the public Pictures directory and shared as a file URI.
     */
    public void shareWithApps(String title, String description) {
        if (hayImagen) {
            Bitmap mBitmap = imgNoticiaBitmap;
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
                OutputStream outstream;
                outstream = getContentResolver().openOutputStream(uri);
                boolean compressed = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                outstream.close();

                if (compressed) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\nhttp://www.newsapp.example/");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "Compartir noticia usando:"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The logo file is rewritten on every share, and the chooser in this branch opens even
            // if writing the file threw.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_spobby);
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/logo_spobby.png";
            File f = new File(path);
            try {
                FileOutputStream outStream = new FileOutputStream(f);
                icon.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String pathfile = f.getPath();
            Uri bmpUri = Uri.parse("file://" + pathfile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\nhttp://www.newsapp.example/");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, "Compartir noticia usando:"));
        }
    }

    /**
     * Downloads the header image at a size derived from the news layout width, shows it and keeps
     * the bitmap for sharing. A width of 1080 px gives "w1080:cparp100x62". It uses the
     * hssClientSingleton field, so it must run after mostrarNoticia has set it.
     */
    public void mostrarImagen(final String nombre_imagen) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.noticias);
        int ancho = layout.getWidth();
        String imgsize = "w" + ancho + ":cparp100x62";
        final ImageView noticiaImagen = (ImageView) findViewById(R.id.imgCabecera);
        String path = "cdn/media/get/fotos2/" + imgsize + "/" + nombre_imagen + ".jpg";
        Log.d("Url imagen", hssClientSingleton.getUrlBaseApi() + path);
        Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imgNoticiaBitmap = bitmap;
                noticiaImagen.setImageBitmap(bitmap);
            }
        };

        // Creamos listener de error
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // A failed download is ignored: the header keeps its layout image and imgNoticiaBitmap
            // stays as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        hssClientSingleton.RequestApiImg(path, responseListener, errorListener);
    }

    /**
     * Pager adapter over the banners. Each position gets a fresh NotiBannerSlidePageFragment, and
     * the page count is read from bannersNumPages at call time. As a state adapter it may destroy
     * off-screen fragments and recreate them later through getItem.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return NotiBannerSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            return bannersNumPages;
        }
    }

    /**
     * Logs in with the stored credentials, sending the login in the path and the password in the
     * POST body. On "OK" the new sid is stored in ApiSingleton and then mostrarNoticia is called.
     * On "KO" the modal is hidden and the server message is shown in a toast. Any other result, or
     * a parse error, leaves the modal visible.
     */
    private void userlogin(String login, String password) {
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);
        String resource = "users/login/login/" + login + "/cachemode:Off";
        String path = String.valueOf(resource);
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
                    Log.d("result", response.getString("result"));
                    if (response.getString("result").equals("OK")) {
                        String sid = response.getJSONObject("data").getString("sid");
                        ApiSingleton apiSingleton = ApiSingleton.getInstance();
                        apiSingleton.setApisid(sid);
                        Log.d(TAG, "new APISID set");
                        mostrarNoticia();
                    } else if (response.getString("result").equals("KO")) {
                        ocultarModal();
                        Toast toast = Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                }
            }
        };
        // A network failure hides the modal without showing any message.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    // Método mostrar modal
    public void mostrarModal(String mensaje) {
        // Shows the overlay with the given text and makes the main container non-clickable;
        // ocultarModal undoes both.
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        texto_modal.setTypeface(raleway_regular);
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);
        RelativeLayout cont_main = (RelativeLayout) findViewById(R.id.cont_main);
        cont_main.setClickable(false);
    }

    // Método ocultar modal
    public void ocultarModal() {
        // Reverses mostrarModal. It is called from the news, login and error handlers, and
        // repeated calls simply set the same state again.
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        RelativeLayout cont_main = (RelativeLayout) findViewById(R.id.cont_main);
        cont_main.setClickable(true);
    }
}
