/*
 * Shows the profile named by the "id" intent extra. onCreate fetches it from the API through
 * HssClientSingleton and fills the name, avatar, background image, social-link icons and an HTML
 * biography. Two tabs switch between the biography WebView and a ListView of news linked to the
 * profile. News arrive in pages of 15 through POST search requests, and the scroll listener asks
 * for the next page when the last row shows. Paging state is shared between callbacks through
 * totalsItems, pageItems, itemsIsloaded and cargandoNoticias. The tab listeners are attached only
 * after a successful profile response, so biografia is set before either tab can be used.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.NoticiasPerfiles;
import com.welnevio.spobby.NoticiasPerfilesListAdapter;
import com.welnevio.spobby.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilActivity extends DrawerActivity {

    /** Etiqueta */
    private static final String TAG = PerfilActivity.class.getSimpleName();

    /**
     * Backing list of the adapter built in onCreate. Items appended here appear in the ListView
     * after adapter.notifyDataSetChanged(). Pages only ever append to it, so it holds every page
     * loaded so far.
     */
    public List<NoticiasPerfiles> noticiasPerfilesList = new ArrayList<NoticiasPerfiles>();
    private ListView listView;
    /**
     * Adapter over noticiasPerfilesList. It also gets hssClientSingleton, so it is built only
     * after that field is set in onCreate.
     */
    private NoticiasPerfilesListAdapter adapter;
    private ProgressDialog pDialog;

    /**
     * Shared API client, set in onCreate. mostrarImgAvatar, mostrarImgFondo and mostrarNoticias
     * all use it, so none of them may run before onCreate has assigned it.
     */
    public HssClientSingleton hssClientSingleton;
    public String host;
    /**
     * totalsItems is the server's total count of matching news and pageItems is the last page
     * number it returned. Together with pagerowsItems they decide in onScroll whether another page
     * exists.
     */
    private int totalsItems, pageItems;
    /**
     * Rows requested per news page. It is used both to build the request and to test whether more
     * pages remain.
     */
    private final int pagerowsItems = 15;
    /**
     * HTML body of the biography taken from perf_htmlcontent. mostrarBiografia wraps it in the
     * parent's header and footer.
     */
    public String biografia;
    /**
     * id is the profile id from the launching intent. It is used in the profile GET path and as
     * the only term of the news filter. The other three are API credentials copied from
     * ApiSingleton.
     */
    public String id, apikey, app, apisid;
    /**
     * Gate for scroll paging. onScroll loads the next page only while this is true.
     */
    private Boolean itemsIsloaded;
    /** True while a news page request is in flight, so the news tab does not ask for page 1 again. */
    private boolean cargandoNoticias;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfil_layout);
        super.mostrarAtrasMenu();
        ApiSingleton as = ApiSingleton.getInstance();
        host = as.getHost();
        app = as.getApp();
        apikey = as.getApikey();
        apisid = as.getApisid();

        // Stored in the field because the adapter and the image and news methods use it.
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        listView = (ListView) findViewById(R.id.list);

        adapter = new NoticiasPerfilesListAdapter(this, noticiasPerfilesList, hssClientSingleton);
        listView.setAdapter(adapter);


        // Starts false so that scroll events fired while the empty list is first laid out request
        // nothing.
        itemsIsloaded = false;

        // Registers the scroll listener before any data exists. It stays inert until a news page
        // sets itemsIsloaded.
        inicializarPaginacion();

        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");

        final LinearLayout opcion_biografia = (LinearLayout) findViewById(R.id.opcion_biografia);

        View.OnClickListener cargarBiografia = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mostrarBiografia();
            }
        };

        final LinearLayout opcion_noticias = (LinearLayout) findViewById(R.id.opcion_noticias);

        View.OnClickListener cargarNoticias = new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Requests page 1 only when nothing is loaded and no request is running. Otherwise
                // it just switches the view, so repeated taps never restart paging or duplicate
                // items. After an empty result the list stays empty, so a later tap asks for page
                // 1 again.
                if(!noticiasPerfilesList.isEmpty() || cargandoNoticias){
                    vistaNoticias();
                }else {
                    mostrarNoticias(1,pagerowsItems);
                }

            }
        };




        // The launching intent must carry extras with an "id" string. getExtras() returns null
        // when an intent has none.
        id = getIntent().getExtras().getString("id");


        final HssClientSingleton hssClientSingleton;
        final Response.Listener<JSONObject> responseListener;
        Response.ErrorListener errorListener;
        String path;

        hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);
        // Example: id "abc" gives "cms/content/get/perfiles/abc/cachemode:Off", resolved against
        // getUrlBaseApi() by the client.
        path = String.valueOf("cms/content/get/perfiles/" + id + "/cachemode:Off");
        Log.d("Perfil requestUrl", hssClientSingleton.getUrlBaseApi() + path);

        // The loading bar is hidden again when the answer arrives or on a network error.
        mostrarLoadingBar();

        responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                    try {

                        Log.d("Perfil responseApi", response.toString());
                        Log.d("result", response.getString("result"));
                        // Any result other than "OK" only hides the loading bar. The header, the
                        // biography and the tab listeners then stay unset.
                        if (response.getString("result").equals("OK")) {
                            ocultarLoadingBar();
                            pintarGris();
                            Log.d(TAG, "API response: " + response.toString());

                            JSONObject object = response.getJSONObject("data");
                            String nombre = object.getString("cont_name");
                            String htmlcontent = object.getString("perf_htmlcontent");
                            String imgsize;

                            //Lectura del ancho de pantalla y asignacion de dimensiones segun el mismo
                            LinearLayout layout = (LinearLayout) findViewById(R.id.perfil);
                            // This width is read in the response callback. In onCreate, before the
                            // first layout pass, getWidth() would return 0 and the size strings
                            // would become "sq0" and "w0".
                            int ancho_layout = layout.getWidth();

                            //Asignacion del ancho al avatar
                            int ancho_img_avatar;
                            ImageView img_avatar_perfil = (ImageView) findViewById(R.id.img_avatar_perfil);
                            // Avatar side is 30% of the profile layout width, rounded down.
                            // Example: 1080 gives floor(324.0) = 324, so imgsize is "sq324".
                            ancho_img_avatar = (int) Math.floor(ancho_layout * 0.3);
                            imgsize = "sq" + ancho_img_avatar;
                            // The default drawable is set first, so the avatar keeps it when there
                            // is no image id or the image request fails.
                            img_avatar_perfil.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default));

                            if (object.has("perf_imagen") && object.getJSONObject("perf_imagen").has("_id")) {

                                JSONObject imagen = object.getJSONObject("perf_imagen");
                                String nombre_imagen = imagen.getString("_id");
                                // An empty "_id" skips the request and the default avatar stays.
                                if(!nombre_imagen.equals("")){
                                    String pathAvatar = "cdn/media/get/fotos2/" + imgsize + "/" + nombre_imagen + ".jpg";
                                    mostrarImgAvatar(pathAvatar, img_avatar_perfil);
                                }
                            }

                            TextView textView_nombre = (TextView) findViewById(R.id.textView_nombre);
                            textView_nombre.setTypeface(raleway_bold);
                            textView_nombre.setText(nombre);

                            TextView texto_opcion_noticias = (TextView) findViewById(R.id.texto_opcion_noticias);
                            texto_opcion_noticias.setTypeface(raleway_bold);
                            texto_opcion_noticias.setText("Noticias");

                            TextView texto_opcion_biografia = (TextView) findViewById(R.id.texto_opcion_biografia);
                            texto_opcion_biografia.setTypeface(raleway_bold);
                            texto_opcion_biografia.setText("Biografia");

                            // A link is shown only if the key exists and the value contains the
                            // service name as a case-sensitive substring. Its icon otherwise keeps
                            // the visibility the layout gives it.
                            if (object.has("perf_facebooklink") && object.getString("perf_facebooklink").contains("facebook")) {

                                mostrarLinkFacebook(object.getString("perf_facebooklink"));
                            }
                            if (object.has("perf_twitterlink") && object.getString("perf_twitterlink").contains("twitter")) {

                                mostrarLinkTwitter(object.getString("perf_twitterlink"));
                            }
                            if (object.has("perf_instagramlink") && object.getString("perf_instagramlink").contains("instagram")) {
                                mostrarLinkInstagram(object.getString("perf_instagramlink"));
                            }
                            //Alto de la imagen de fondo: la mitad del ancho del contenedor
                            ImageView img_fondo_perfil = (ImageView) findViewById(R.id.img_fondo_perfil);
                            RelativeLayout background_avatar_container = (RelativeLayout) findViewById(R.id.background_avatar_container);
                            int layoutWidth = background_avatar_container.getWidth();
                            // The background height is half the container width, rounded down.
                            // Example: 1080 gives 540, and with a gray bar 60 px tall the
                            // container becomes 540 + 60 = 600 so the bar fits below the image.
                            int alto = (int) Math.floor(layoutWidth * 0.5);
                            int ancho_img_fondo;
                            RelativeLayout gray_bar = (RelativeLayout) findViewById(R.id.gray_bar);
                            //Calculo y aplicacion del alto para fondo y avatar
                            int layoutHeight = gray_bar.getHeight();
                            img_fondo_perfil.getLayoutParams().height = alto;
                            // Changing the height through getLayoutParams() has no effect on
                            // screen until requestLayout() is called. The same applies to the
                            // container below.
                            img_fondo_perfil.requestLayout();
                            background_avatar_container.getLayoutParams().height = alto + layoutHeight;
                            background_avatar_container.requestLayout();
                            Log.d("alto gris", String.valueOf(layoutHeight));
                            ancho_img_fondo = ancho_layout;
                            // The width in this size string comes from the profile layout width
                            // (ancho_layout), not from the container width used for the height.
                            // Example: 1080 gives "cparp100x50:w1080".
                            String imgsize2 = "cparp100x50:w" + ancho_img_fondo;

                            img_fondo_perfil.setImageDrawable(getResources().getDrawable(R.drawable.background_perfil));
                            if (object.has("perf_imagenfondo") && object.getJSONObject("perf_imagenfondo").has("_id")) {
                                JSONObject imagen_fondo = object.getJSONObject("perf_imagenfondo");
                                String nombre_imagen_fondo = imagen_fondo.getString("_id");
                                if(!nombre_imagen_fondo.equals("")){
                                    String pathFondo = "cdn/media/get/fotos2/" + imgsize2 + "/" + nombre_imagen_fondo + ".jpg";
                                    mostrarImgFondo(pathFondo, img_fondo_perfil);
                                }
                            }

                            // biografia must be set before mostrarBiografia runs. Otherwise the
                            // concatenation there would insert the text "null".
                            biografia = htmlcontent;
                            mostrarBiografia();
                            // Both tabs become clickable only here, after a successful profile
                            // load. Before that, taps on them do nothing.
                            opcion_biografia.setOnClickListener(cargarBiografia);
                            opcion_noticias.setOnClickListener(cargarNoticias);
                        } else {
                            ocultarLoadingBar();
                        }
                    } catch (JSONException ex) {

                }
            }
        };
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The request failed at network or HTTP level. Only the loading bar is cleared,
                // and the tabs stay without listeners.
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarLoadingBar();
            }
        };
        hssClientSingleton.RequestApiGet(path, responseListener, errorListener);
    }

    /**
     * Fetches the avatar bitmap through the API client's image request and sets it on the given
     * view. On failure nothing happens, so the view keeps whatever drawable the caller set
     * beforehand.
     */
    public void mostrarImgAvatar(String path, final ImageView imageView) {

        Log.d("Url imagenAvatar", hssClientSingleton.getUrlBaseApi() + path);

        Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        hssClientSingleton.RequestApiImg(path, responseListener, errorListener);
    } //Final del metodo

    /**
     * Same flow as mostrarImgAvatar, for the background image. A failed request leaves the
     * background_perfil drawable set by the caller.
     */
    public void mostrarImgFondo(String path, final ImageView imageView) {

        Log.d("Url imagenFondo", hssClientSingleton.getUrlBaseApi() + path);

        Response.Listener<Bitmap> responseListener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        hssClientSingleton.RequestApiImg(path, responseListener, errorListener);
    } //Final del metodo

    /**
     * Makes the Facebook icon visible and binds it to the link. URLUtil.isValidUrl is checked at
     * tap time. A valid URL opens through an ACTION_VIEW intent, usually a browser or the matching
     * app, and an invalid one shows a short toast instead.
     */
    public void mostrarLinkFacebook(final String link) {
        View.OnClickListener goToLink  = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean is_valid = URLUtil.isValidUrl(link);
                if(is_valid){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                }else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enlace no Disponible", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };
        ImageView icono_facebook = (ImageView) findViewById(R.id.icono_facebook);
        icono_facebook.setVisibility(View.VISIBLE);
        icono_facebook.setOnClickListener(goToLink);
    }
    /**
     * Same behaviour as mostrarLinkFacebook, for the Twitter icon.
     */
    public void mostrarLinkTwitter(final String link) {
        View.OnClickListener goToLink  = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean is_valid = URLUtil.isValidUrl(link);
                if(is_valid){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                }else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enlace no Disponible", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };
        ImageView icono_twitter = (ImageView) findViewById(R.id.icono_twitter);
        icono_twitter.setVisibility(View.VISIBLE);
        icono_twitter.setOnClickListener(goToLink);
    }
    /**
     * Same behaviour as mostrarLinkFacebook, for the Instagram icon.
     */
    public void mostrarLinkInstagram(final String link) {
        View.OnClickListener goToLink  = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean is_valid = URLUtil.isValidUrl(link);
                if(is_valid){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                }else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Enlace no Disponible", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };
        ImageView icono_instagram = (ImageView) findViewById(R.id.icono_instagram);
        icono_instagram.setVisibility(View.VISIBLE);
        icono_instagram.setOnClickListener(goToLink);
    }
    /**
     * Thin wrappers over the loading bar in DrawerActivity, so the callbacks can call them by
     * these names.
     */
    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    /**
     * Gives the avatar and the gray bar a dark #333333 background once the profile has loaded.
     */
    public void pintarGris(){
        ImageView img_avatar_perfil = (ImageView) findViewById(R.id.img_avatar_perfil);
        img_avatar_perfil.setBackgroundColor(Color.parseColor("#333333"));
        RelativeLayout gray_bar = (RelativeLayout) findViewById(R.id.gray_bar);
        gray_bar.setBackgroundColor(Color.parseColor("#333333"));
        return;
    }
    /**
     * Switches to the biography tab: the biography label is coloured yellow and the news label
     * white. The list is hidden and the biography HTML is shown in the WebView.
     */
    public void mostrarBiografia() {

        TextView texto_opcion_biografia = (TextView) findViewById(R.id.texto_opcion_biografia);
        texto_opcion_biografia.setTextColor(getResources().getColor(R.color.spobby_amarillo));
        TextView texto_opcion_noticias = (TextView) findViewById(R.id.texto_opcion_noticias);
        texto_opcion_noticias.setTextColor(getResources().getColor(R.color.spobby_blanco));

        String htmlheader;
        String htmlfooter;
        String html;

        htmlheader = super.getHtmlHeader();
        htmlfooter = super.getHtmlFooter();

        html = htmlheader + biografia + htmlfooter;

        listView.setVisibility(View.GONE);

        LinearLayout contenedor_webview_biografia = (LinearLayout) findViewById(R.id.contenedor_webview_biografia);
        contenedor_webview_biografia.setVisibility(View.VISIBLE);
        WebView webview_biografia;
        webview_biografia = (WebView) findViewById(R.id.webview_biografia);
        webview_biografia.loadDataWithBaseURL("file:///android_asset/test_web/", html, "text/html", "UTF-8", null);
    }

    /**
     * Switches to the news tab without any network call: it hides the "no news" message, swaps the
     * tab colours, hides the WebView and shows the list.
     */
    public void vistaNoticias() {
        TextView texto_mensaje = (TextView) findViewById(R.id.texto_mensaje);
        texto_mensaje.setVisibility(View.GONE);

        TextView texto_opcion_biografia = (TextView) findViewById(R.id.texto_opcion_biografia);
        texto_opcion_biografia.setTextColor(getResources().getColor(R.color.spobby_blanco));
        TextView texto_opcion_noticias = (TextView) findViewById(R.id.texto_opcion_noticias);
        texto_opcion_noticias.setTextColor(getResources().getColor(R.color.spobby_amarillo));

        LinearLayout contenedor_webview_biografia = (LinearLayout) findViewById(R.id.contenedor_webview_biografia);
        contenedor_webview_biografia.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one news page for this profile and appends its items to noticiasPerfilesList. It is
     * called with page 1 from the news tab and with pageItems + 1 from onScroll.
     */
    public void mostrarNoticias(int p_page, final int p_pagerows){
        vistaNoticias();
        // Cleared before the request so onScroll cannot start a second load. It is set again only
        // if the response has items, so an empty or failed page leaves paging stopped.
        itemsIsloaded = false;
        cargandoNoticias = true;
        String page, pagerows;

        // Example: page 2 and 15 rows give the path
        // "cms/content/search/noticias/cachemode:Off/page:2/pagerows:15/objectfields:list/".
        page = "page:"+String.valueOf(p_page);
        pagerows = "pagerows:"+String.valueOf(p_pagerows);

        // Final copies for use inside the anonymous listener, which computes the scroll target for
        // this page.
        final int pagerowsLoc = p_pagerows;
        final int page_Loc = p_page;
        final TextView texto_mensaje = (TextView) findViewById(R.id.texto_mensaje);
        texto_mensaje.setVisibility(View.GONE);
        TextView texto_opcion_biografia = (TextView) findViewById(R.id.texto_opcion_biografia);
        texto_opcion_biografia.setTextColor(getResources().getColor(R.color.spobby_blanco));
        TextView texto_opcion_noticias = (TextView) findViewById(R.id.texto_opcion_noticias);
        texto_opcion_noticias.setTextColor(getResources().getColor(R.color.spobby_amarillo));
        LinearLayout contenedor_webview_biografia = (LinearLayout) findViewById(R.id.contenedor_webview_biografia);
        contenedor_webview_biografia.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        mostrarLoadingBar();

        final Response.Listener<JSONObject> responseListener;
        Response.ErrorListener errorListener;

        String path;


        path = String.valueOf("cms/content/search/noticias/cachemode:Off/" + page + "/" + pagerows + "/objectfields:list/");
        Log.d("NoticiasPerf requestUrl", hssClientSingleton.getUrlBaseApi() + path);



        responseListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared first so the news tab can request again after this answer,
                        // whatever the JSON holds.
                        cargandoNoticias = false;
                        try {

                            totalsItems = response.getJSONObject("data").getInt("totals");
                            // "page" arrives as a string and is parsed. A non-numeric value throws
                            // NumberFormatException, which the JSONException catch below does not
                            // cover.
                            pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));

                            JSONArray noticias = response.getJSONObject("data").getJSONArray("objects");
                            //Si tiene datos el array
                            if(noticias.length()>0){
                                for(int i=0;i<noticias.length();i++){
                                    String id = noticias.getJSONObject(i).getString("_id");
                                    String titulo = noticias.getJSONObject(i).getString("cont_name");
                                    String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");
                                    String thumbnailName = "default";

                                    if (noticias.getJSONObject(i).has("noti_imagen") && noticias.getJSONObject(i).getJSONObject("noti_imagen").has("_id")) {

                                        JSONObject imagen = noticias.getJSONObject(i).getJSONObject("noti_imagen");
                                        String nombreImagen = imagen.getString("_id");
                                        thumbnailName = nombreImagen;

                                    }
                                    // Timestamp.valueOf accepts only the JDBC format
                                    // yyyy-[m]m-[d]d hh:mm:ss[.f...], so "_date" must arrive in
                                    // that form.
                                    Timestamp timestamp = Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
                                    //Obteniendo fecha de publicacion
                                    Util utiles = new Util();
                                    String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);
                                    NoticiasPerfiles item = new NoticiasPerfiles(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
                                    noticiasPerfilesList.add(item);
                                    // This is the index of the page's first row. Example: page 3
                                    // with 15 rows gives (3 - 1) * 15 = 30, so the list scrolls to
                                    // the start of the new page.
                                    int posInicioPage = (page_Loc - 1) * pagerowsLoc;
                                    listView.setEnabled(true);
                                    listView.smoothScrollToPosition(posInicioPage);
                                    // Setting this also re-enables scroll paging.
                                    itemsIsloaded = true;
                                    //Notificacion del cambio on dataset para ser reflejado en el listview
                                    adapter.notifyDataSetChanged();
                                    ocultarLoadingBar();

                                }
                                itemsIsloaded = true;
                            }else{
                                // An empty page hides the bar and shows the "no news" message.
                                // itemsIsloaded stays false, so scrolling requests nothing more.
                                ocultarLoadingBar();
                                Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
                                texto_mensaje.setTypeface(raleway_light);
                                texto_mensaje.setVisibility(View.VISIBLE);
                                texto_mensaje.setText("No hay noticias relacionadas a éste perfil");
                            }

                        } catch (JSONException jex) {
                            // On malformed JSON the list is unlocked and the bar hidden. Items
                            // already appended before the error stay in the list.
                            listView.setEnabled(true);
                            ocultarLoadingBar();
                        }
                        Log.d("respuestaApi", response.toString());
                    }

                };
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                cargandoNoticias = false;
                listView.setEnabled(true);
                ocultarLoadingBar();
            }
        };
        JSONObject reqJson;
        reqJson = new JSONObject();
        JSONArray filters;
        JSONArray facets;
        JSONArray fields;
        JSONObject campo;
        JSONObject orden;

        filters = new JSONArray();
        facets = new JSONArray();
        fields = new JSONArray();
        campo = new JSONObject();
        orden = new JSONObject();
        try {
            // The sort is {"_date":{"order":"desc"}}, so the newest news come first and pages
            // follow that order.
            orden.put("order","desc");
            campo.put("_date",orden);
            reqJson.put("filters", filters);
            reqJson.put("facets", facets);
            reqJson.put("fields", fields);
            reqJson.put("sorts", campo);

            JSONObject filterPerfiles = new JSONObject();
            JSONArray termsFilter = new JSONArray();
            // The filter keeps only news whose rel_noticiaperfiles relation contains this profile
            // id. The same index is also requested as a facet.
            termsFilter.put(id);
            try {
                filterPerfiles.put("filter", "rel_noticiaperfiles");
                filterPerfiles.put("terms", termsFilter);
                //Enviando filtro
                filters.put(filterPerfiles);
                //Enviando index para el facet
                facets.put("rel_noticiaperfiles");
            } catch (JSONException ex){
            }

            Log.d("NoticiasPerfil reqJson", reqJson.toString());
        } catch (JSONException ex)
        {
        }

        // Sent as a POST so the filter and sort can go in the JSON body, while the page and row
        // count travel in the path.
        hssClientSingleton.RequestApiPost(path, reqJson, responseListener, errorListener);

    }

    /**
     * Attaches the paging listener to the same list view held in the listView field.
     */
    public void inicializarPaginacion(){

        final ListView list = (ListView) findViewById(R.id.list);

       list.setOnScrollListener(new AbsListView.OnScrollListener() {

            Boolean scrollArribaHabilitado = false;
            int ultimoItem;
            int actualPosicion;
            int cantidadItemsVisibles;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem + visibleItemCount equals totalItemCount only when the last row
                // is on screen. Example: rows 20 to 29 visible out of 30 give 20 + 10 = 30.
                int limit = totalItemCount;
                int position = firstVisibleItem + visibleItemCount;
                actualPosicion = position;
                cantidadItemsVisibles = visibleItemCount;

                //Cargando el siguiente batch de items si no estan cargados y hay mas items
                if (position == limit  && totalItemCount > 0 && itemsIsloaded && pageItems*pagerowsItems<totalsItems) {
                    // Stays disabled until a response adds at least one item or the request fails,
                    // which blocks taps on the list while the next page loads.
                    listView.setEnabled(false);
                    // The next page is the server's last returned page plus one, not a count kept
                    // on the client.
                    int parametroPage = pageItems + 1;
                    mostrarNoticias(parametroPage, pagerowsItems);
            }

            }
        });
    }
}
