/*
 * Lists image albums page by page from a content search POST, filtered by the current user's saved
 * relations, and shows the images of one album in a swipeable pager. onCreate sets up the album
 * list and its scroll listener, then requests page 1. Each response adds albums to albumesList,
 * stores each album's raw JSON in AlbumesSingleton and then calls mostrarImagenes. mostrarImagenes
 * refills ImagenesSingleton, sets numPages and gives the ViewPager a new adapter. Scrolling to the
 * end of the list requests the next page while itemsIsloaded is true and the pages received so far
 * cover fewer rows than the server's total.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.Albumes;
import com.welnevio.spobby.AlbumesListAdapter;
import com.welnevio.spobby.AlbumesSingleton;
import com.welnevio.spobby.ImageSlidePageFragment;
import com.welnevio.spobby.ImagenesListAdapter;
import com.welnevio.spobby.ImagenesSingleton;
import com.welnevio.spobby.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Relies on DrawerActivity for fullLayout, mostrarAtrasMenu, showLoadingBar and hideLoadingBar.
 */
public class ImagenesActivity extends DrawerActivity {

    private static final String TAG = ImagenesActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    private ListView listView;
    public List<Albumes> albumesList = new ArrayList<Albumes>();
    private AlbumesListAdapter adapter;
    private ImagenesListAdapter adapter2;
    private TwoWayView listView2;
    public HssClientSingleton hssClientSingleton;
    /**
     * Total count from data.totals in the latest response; the scroll listener compares it with
     * pageItems * pagerowsItems.
     */
    private int totalsItems;
    /**
     * Last page number received, parsed from data.page, which arrives as a string; the next scroll
     * load asks for pageItems + 1.
     */
    private int pageItems;
    /**
     * Fixed page size sent as pagerows and used in the more-pages test; for example, after page 2
     * the test counts 30 rows as already loaded.
     */
    private final int pagerowsItems = 15;
    /**
     * Gate for infinite scroll: false while a page request is in flight, true once the response
     * has been handled. A failed request leaves it false.
     */
    private Boolean itemsIsloaded;
    /**
     * Copied from ApiSingleton in onCreate and passed again when mostrarImagenes obtains
     * HssClientSingleton.
     */
    public String host, app, apikey, apisid;
    /**
     * Count of images with an _id in the album shown; the pager's getCount and imagenSiguiente
     * both bound on it.
     */
    public int numPages;

    /**
     * The pager widget, which handles animation and allows swiping horizontally between the images.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagenes_layout);
        super.mostrarAtrasMenu();

        ApiSingleton apiSingleton = ApiSingleton.getInstance();

        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        // The client must exist before mostrarAlbumes runs, since the request and its logging both
        // use it.
        hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);

        //cambiar a fuente raleway
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");

        TextView texto_opcion_imagenes = (TextView) findViewById(R.id.texto_opcion_imagenes);
        texto_opcion_imagenes.setTypeface(raleway_light);
        TextView texto_opcion_audios = (TextView) findViewById(R.id.texto_opcion_audios);
        texto_opcion_audios.setTypeface(raleway_light);
        TextView texto_opcion_videos = (TextView) findViewById(R.id.texto_opcion_videos);
        texto_opcion_videos.setTypeface(raleway_light);
        TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
        galeria_multimedia_titulo.setTypeface(raleway_extra_bold);

        // Each option finishes this activity before starting the other one, so Back does not
        // return here.
        LinearLayout opcion_audios = (LinearLayout) fullLayout.findViewById(R.id.opcion_audios);
        View.OnClickListener goToAudios = new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AudiosActivity.class);
                finish();
                startActivity(i);
            }
        };
        opcion_audios.setOnClickListener(goToAudios);

        LinearLayout opcion_videos = (LinearLayout) fullLayout.findViewById(R.id.opcion_videos);
        View.OnClickListener goToVideos = new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), VideosActivity.class);
                finish();
                startActivity(i);
            }
        };
        opcion_videos.setOnClickListener(goToVideos);

        listView = (ListView) findViewById(R.id.list);
        // The adapter is built on albumesList itself, so appending to that list and calling
        // notifyDataSetChanged is what makes new rows appear.
        adapter = new AlbumesListAdapter(this, albumesList, hssClientSingleton, null);
        listView.setAdapter(adapter);
        // The scroll listener is attached before the first request; its loadMore test stays false
        // until a response sets itemsIsloaded.
        inicializarPaginacion();
        // A null idAlbum makes the response open the first qualifying album of the page.
        mostrarAlbumes(null, 1, pagerowsItems);
    }

    /**
     * Sends one page request and handles the reply asynchronously. p_page is 1-based. After the
     * reply, idAlbum picks the album opened in the pager; when it is null, the first album on this
     * page with images is opened.
     */
    public void mostrarAlbumes(final String idAlbum, int p_page, int p_pagerows) {

        // Cleared before the request so that onScroll cannot start a second page load while this
        // one is pending.
        itemsIsloaded = false;
        String page = "page:" + String.valueOf(p_page);
        String pagerows = "pagerows:" + String.valueOf(p_pagerows);
        mostrarLoadingBar();

        // Page and row count travel as path segments; for example, page 2 with 15 rows gives
        // .../page:2/pagerows:15/objectfields:list/.
        final String path = String.valueOf("cms/content/search/imagenes/cachemode:Off" + "/" + page + "/" + pagerows + "/objectfields:list/");

        Log.d("Imagenes requestUrl", hssClientSingleton.getUrlBaseApi() + path);

        final JSONObject rawpost = new JSONObject();
        final JSONObject filtersbool = new JSONObject();
        final JSONArray filters = new JSONArray();
        final JSONArray facets = new JSONArray();
        final JSONArray fields = new JSONArray();
        final JSONObject campo = new JSONObject();
        final JSONObject orden = new JSONObject();

        // For each user relation key that is present, a non-empty array adds a filter that maps
        // its terms onto the image field, and the facet is added whether or not the array is
        // empty. An absent key adds neither, and a JSONException skips only that relation.
        UserSingleton userSingleton = UserSingleton.getInstance(this);
        if (userSingleton.getRelations().has("rel_userdisciplinas")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
                    JSONObject filterDisciplinas = new JSONObject();
                    JSONArray termsDisciplinas = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                    filterDisciplinas.put("filter", "rel_imagendisciplinas");
                    filterDisciplinas.put("terms", termsDisciplinas);
                    filters.put(filterDisciplinas);
                    facets.put("rel_imagendisciplinas");
                } else {
                    facets.put("rel_imagendisciplinas");
                }
            } catch (JSONException e) {
            }
        }
        // Same pattern, with rel_userpaises mapped to rel_imagenpaises.
        if (userSingleton.getRelations().has("rel_userpaises")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0) {
                    JSONObject filterPaises = new JSONObject();
                    JSONArray termsPaises = userSingleton.getRelations().getJSONArray("rel_userpaises");
                    filterPaises.put("filter", "rel_imagenpaises");
                    filterPaises.put("terms", termsPaises);
                    filters.put(filterPaises);
                    facets.put("rel_imagenpaises");
                } else {
                    facets.put("rel_imagenpaises");
                }
            } catch (JSONException e) {
            }
        }
        // Same pattern, with rel_userentes mapped to rel_imagenentes.
        if (userSingleton.getRelations().has("rel_userentes")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0) {
                    JSONObject filterEntidades = new JSONObject();
                    JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                    filterEntidades.put("filter", "rel_imagenentes");
                    filterEntidades.put("terms",termsEntidades);
                    filters.put(filterEntidades);
                    facets.put("rel_imagenentes");
                } else {
                    facets.put("rel_imagenentes");
                }
            } catch (JSONException e) {
            }
        }
        // The collected filters go under "or", results are sorted by _date descending, and fields
        // is sent as an empty array. A JSONException here is swallowed, and the request still goes
        // out with whatever was already put.
        try {
            filtersbool.put("or",filters);
            orden.put("order", "desc");
            campo.put("_date",orden);
            rawpost.put("filtersbool",filtersbool);
            rawpost.put("facets",facets);
            rawpost.put("fields",fields);
            rawpost.put("sorts",campo);
            Log.d(TAG , "Imagenes requestJson : " + rawpost.toString());
        } catch (JSONException e) {
        }


        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
                    galeria_multimedia_titulo.setVisibility(View.VISIBLE);

                    // A missing data, totals or page key throws JSONException, which jumps to the
                    // catch below and skips all album handling.
                    totalsItems = response.getJSONObject("data").getInt("totals");
                    pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));

                    JSONArray albumes = response.getJSONObject("data").getJSONArray("objects");

                    //Gestor de datos
                    AlbumesSingleton albumesSingleton = AlbumesSingleton.getInstance();
                    int x;
                    String thumbnailName = "";
                    String primerAlbum = null;

                    // An album is stored and listed only if it has a non-empty imag_imagenes
                    // array; others are passed over.
                    if (albumes.length() > 0) {
                        for (x = 0; x < albumes.length(); x++) {
                            int i;
                            if (albumes.getJSONObject(x).has("imag_imagenes")) {

                                JSONArray imagenes = albumes.getJSONObject(x).getJSONArray("imag_imagenes");

                                //agregamos el album al gestor de albumes
                                if (imagenes.length() > 0) {
                                    albumesSingleton.setAlbum(albumes.getJSONObject(x).getString("_id"), albumes.getJSONObject(x));

                                    String id = albumes.getJSONObject(x).getString("_id");
                                    // Keeps the first qualifying album on this page as the default
                                    // for the pager.
                                    if (primerAlbum == null) primerAlbum = id;
                                    String titulo = albumes.getJSONObject(x).getString("cont_name");
                                    String subtitulo = albumes.getJSONObject(x).getString("imag_descripcion");

                                    // Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...]
                                    // form; any other form throws IllegalArgumentException, which
                                    // this catch block does not handle.
                                    Timestamp timestamp = Timestamp.valueOf(albumes.getJSONObject(x).getString("_date"));
                                    Util utiles = new Util();
                                    String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);

                                    //la última imagen con _id del listado queda como imagen principal del álbum
                                    thumbnailName = "";
                                    // If none of the album's images has an _id, thumbnailName
                                    // stays an empty string.
                                    for (i = 0; i < imagenes.length(); i++) {
                                        if (imagenes.getJSONObject(i).has("_id")) {
                                            thumbnailName = imagenes.getJSONObject(i).getString("_id");
                                        }
                                    }

                                    Albumes item = new Albumes(id, "", titulo, subtitulo, thumbnailName, new ArrayList<String>(), fechaPublicacion);
                                    albumesList.add(item);
                                    // Scrolls to the first row of the page just loaded; for
                                    // example, page 3 with 15 rows scrolls to position 30.
                                    int posInicioPage = (p_page - 1) * p_pagerows;
                                    listView.setEnabled(true);
                                    listView.smoothScrollToPosition(posInicioPage);
                                itemsIsloaded = true;
                                adapter.notifyDataSetChanged();
                                ocultarLoadingBar();

                                } else {
                                    ocultarLoadingBar();
                                }
                            }
                        }
                        // Runs after the loop even when no album qualified, so a page whose albums
                        // were all skipped still allows further scroll loads.
                        listView.setEnabled(true);
                        itemsIsloaded = true;
                        ocultarLoadingBar();
                    } else {
                        // An empty objects array shows the empty notice. itemsIsloaded stays
                        // false, so scrolling requests no further pages.
                        ocultarLoadingBar();
                        avisarContVacio();
                    }
                    albumesSingleton.showDataLog();

                    // The pager is rebuilt after every page. With no idAlbum it moves to the first
                    // album of the latest page, and it receives null when no album on that page
                    // qualified.
                    if (idAlbum != null) {
                        mostrarImagenes(idAlbum);
                    } else {
                        mostrarImagenes(primerAlbum);
                    }
                } catch (JSONException e) {
                    // A malformed response also leaves itemsIsloaded false, so the list is usable
                    // again but does not page further.
                    ocultarLoadingBar();
                    listView.setEnabled(true);
                }
                Log.d(TAG, "Imagenes requestUrl : " + hssClientSingleton.getUrlBaseApi() + path);
                Log.d(TAG, "Imagenes respuestaApi :" + response.toString());
            }
        };

        // Restores the list and hides the loading bar; itemsIsloaded is not changed.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarLoadingBar();
                listView.setEnabled(true);
            }

        };

        // Sent last, once the body and both listeners exist; the listeners capture path, p_page,
        // p_pagerows and idAlbum.
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    /**
     * Reads the album JSON that mostrarAlbumes saved in AlbumesSingleton, so it only works for an
     * id already stored there. It fills the title and description, refills ImagenesSingleton with
     * the album's images and rebuilds the pager with its controls.
     */
    public void mostrarImagenes(String idAlbum) {

        // Obtains the client again with the credentials saved in onCreate.
        hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(), host, app, apikey, apisid);

        //Instanciar el albumesSingleton con los datos del endpoint
        AlbumesSingleton albumesSingleton = AlbumesSingleton.getInstance();
        //se debe imprimir el album cliqueado
        JSONObject album = albumesSingleton.getAlbum(idAlbum);

        //cambiar a fuente raleway
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        TextView nombre_imagen = (TextView) findViewById(R.id.nombre_imagen);
        nombre_imagen.setTypeface(raleway_bold);
        TextView descripcion_imagen = (TextView) findViewById(R.id.descripcion_imagen);
        descripcion_imagen.setTypeface(raleway_regular);

        // If either key is missing, the exception is swallowed and the TextViews keep their
        // previous text.
        try {
            nombre_imagen.setText(album.getString("cont_name"));
            descripcion_imagen.setText(album.getString("imag_descripcion"));
        } catch (JSONException e) {
        }

        //Recorrer la lista de imagenes del album
        int i;
        String id, titulo, subtitulo, thumbnailName, fechaPublicacion;
        JSONArray imagenes;

        //se llena la colección con las imagenes pertenecientes al album clicado
        final ImagenesSingleton imagenesSingleton = ImagenesSingleton.getInstance();
        try {
            // If imag_imagenes is missing, the exception is thrown before vaciarColeccion runs, so
            // the previous album's images stay in the collection. Otherwise the collection is
            // emptied so the pager's fragments see only this album.
            imagenes = album.getJSONArray("imag_imagenes");
            //se vacia la colección de imagenes del album anterior.
            imagenesSingleton.vaciarColeccion();
            if (imagenes.length() > 0) {
                int cantImagenes = 0;
                Log.d("Album : ", album.getString("cont_name"));
                Log.d("Cant imágenes:", String.valueOf(numPages));

                // Images without an _id are neither stored nor counted, so numPages can be smaller
                // than the array length.
                for (i = 0; i < imagenes.length(); i++) {
                    if (imagenes.getJSONObject(i).has("_id")) {
                        cantImagenes++;

                        id = imagenes.getJSONObject(i).getString("_id");
                        titulo = imagenes.getJSONObject(i).getString("mmed_name");
                        // Title and subtitle both come from mmed_name.
                        subtitulo = imagenes.getJSONObject(i).getString("mmed_name");
                        thumbnailName = imagenes.getJSONObject(i).getString("_id");

                        Timestamp timestamp = Timestamp.valueOf(imagenes.getJSONObject(i).getString("_date"));
                        Util utiles = new Util();
                        fechaPublicacion = utiles.getDateFromTimestamp(timestamp);

                        //guardar imagen en la colección

                        imagenesSingleton.setImagen(id, titulo, subtitulo, thumbnailName, fechaPublicacion);


                    }
                }
                // Set before the adapter is created, so getCount returns this album's count.
                numPages = cantImagenes;
                // Instantiate a ViewPager and a PagerAdapter.
                mPager = (ViewPager) findViewById(R.id.pager);
                // A fresh adapter on each call replaces the previous album's pages.
                mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                mPager.setAdapter(mPagerAdapter);
                mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        invalidateOptionsMenu();
                    }
                });

                View.OnClickListener goToNext = new View.OnClickListener() {
                    public void onClick(View v) {
                        imagenSiguiente();
                    }
                };
                ImageView next_icon = (ImageView)  findViewById(R.id.next);
                next_icon.setOnClickListener(goToNext);

                View.OnClickListener goToPrevious = new View.OnClickListener() {
                    public void onClick(View v) {
                        imagenPrevia();
                    }
                };
                ImageView previous_icon = (ImageView)  findViewById(R.id.previous);
                previous_icon.setOnClickListener(goToPrevious);

                final TextView indice = (TextView) findViewById(R.id.indice);
                indice.setTypeface(raleway_regular);
                // The index is 1-based; the first page shows "1/N", where N is the length of
                // getImagenes().
                indice.setText(String.valueOf(mPager.getCurrentItem()+1) + "/" +String.valueOf(imagenesSingleton.getImagenes().length()));

                // Refreshes the index on every scroll callback from getCurrentItem(), so it
                // changes as soon as the current item switches.
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        indice.setText(String.valueOf(mPager.getCurrentItem()+1) + "/" +String.valueOf(imagenesSingleton.getImagenes().length()));
                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });



            }

        } catch (JSONException e) {
        }


    }

    /**
     * Thin wrappers over DrawerActivity's loading bar, called around each page request.
     */
    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    /**
     * Dismisses pDialog if it exists and clears the reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * FragmentStatePagerAdapter keeps saved state for pages that are off screen rather than
     * keeping their fragments. Each page fragment receives only its position.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            // Reads numPages when it is called; mostrarImagenes sets a new adapter each time
            // numPages changes.
            return numPages;
        }
    }

    /**
     * Moves forward only below the last index; for example, with numPages 5 it stops at item 4.
     */
    private void imagenSiguiente() {
        if (mPager.getCurrentItem() < numPages - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    private void imagenPrevia() {
        // Moves back only while above item 0.
        if (mPager.getCurrentItem()> 0) {
            mPager.setCurrentItem(mPager.getCurrentItem()-1);
        }
    }

    /**
     * Replaces the gallery title with the no-match notice when a page returns no objects.
     */
    public void avisarContVacio() {

        TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
        galeria_multimedia_titulo.setVisibility(View.GONE);

        TextView cont_vacio = (TextView) findViewById(R.id.cont_vacio);

        //cambiar a fuente raleway
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        cont_vacio.setTypeface(raleway_regular);

        //hacer visible el cartel y agregar texto.
        cont_vacio.setVisibility(View.VISIBLE);
        cont_vacio.setText("No hay imágenes que coincidan con tus favoritos");
    }

    /**
     * Attaches the infinite-scroll listener to the album list.
     */
    public void inicializarPaginacion() {
        ListView list = (ListView) findViewById(R.id.list);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            //listener para el scroll del listview (carga de mas resultados por scroll)
            int actualPosicion;
            int cantidadItemsVisibles;
            int ultimoItem;
            Boolean scrollArribaHabilitado = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The sum equals totalItemCount once the last row is on screen; for example, first
                // 10 plus 5 visible out of 15 gives 15.
                int position = firstVisibleItem + visibleItemCount;
                int limit = totalItemCount;
                actualPosicion = position;
                cantidadItemsVisibles = visibleItemCount;

                //Si la suma del primer item visible y la cantidad de items visibles es = cantidad de resultaods totals cargada...
                if (position == limit) {

                    // An empty list also satisfies 0 == 0; this guard stops that case from
                    // triggering a load.
                    if (totalItemCount > 0) {

                        // For example, with pageItems 2 and totals 40, 30 < 40 loads page 3; after
                        // page 3, 45 is not below 40, so loading stops. itemsIsloaded also blocks
                        // the repeated onScroll calls that arrive while a request is pending.
                        boolean loadMore = itemsIsloaded && (pageItems * pagerowsItems) < totalsItems;
                        //haya más resultados...
                        //no hayan cargado todas las paginas...
                        //termine de cargar el anterior y haya sido actualizado el conjunto de resultados...
                        if (loadMore) {

                            // Disabled until the response or its error re-enables it.
                            listView.setEnabled(false);
                            //cargar mas resultados
                            mostrarAlbumes(null, pageItems + 1, pagerowsItems);
                        }


                    }
                }
            }
        });
    }

}
