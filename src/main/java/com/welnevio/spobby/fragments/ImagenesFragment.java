/*
 * Shows a paged list of photo albums fetched from the content API, with a swipeable slider above
 * it for the photos of one album. onCreateView wires up the list, its end-of-list scroll listener
 * and the first page request. mostrarAlbumes posts a filtered search built from the user's saved
 * relations. It appends each album that has photos to albumesList and to AlbumesSingleton, then
 * calls mostrarImagenes. mostrarImagenes refills ImagenesSingleton from one cached album and
 * rebuilds the ViewPager, whose page count is numPages. The host is cast to HomexActivity
 * throughout; its fanStuff flag is read, and loading state is reported back to it.
 */
package com.welnevio.spobby.fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.welnevio.spobby.activities.HomexActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class ImagenesFragment extends Fragment {
    /**
     * Connection settings copied from ApiSingleton in onCreateView and passed to
     * HssClientSingleton.getInstance.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    public HssClientSingleton hssClientSingleton;
    private ListView listView;
    private TwoWayView listView2;
    private AlbumesListAdapter adapter;
    private ImagenesListAdapter adapter2;
    /**
     * Albums shown by the list adapter; responses only append to it, so page 2's albums follow
     * page 1's.
     */
    public List<Albumes> albumesList = new ArrayList<Albumes>();
    private static final String TAG = ImagenesFragment.class.getSimpleName();
    private ProgressDialog pDialog;
    private View view;
    /**
     * False from the moment a page request starts until a response with at least one album is
     * parsed. The scroll listener asks for more only while it is true, so an error or an empty
     * page stops further paging.
     */
    private Boolean itemsIsloaded;
    /**
     * Total album count reported by the server as data.totals in the latest response.
     */
    private int totalsItems;
    /**
     * Page number echoed by the latest response as data.page, parsed from a string; the next
     * scroll request asks for this plus one.
     */
    private int pageItems;
    /**
     * Rows per request; with totals 25, pages 1 to 3 are fetched, because 3 * 10 is no longer
     * below 25.
     */
    private final int pagerowsItems = 10;
    /**
     * Count of photos with an _id in the album now in the slider; ScreenSlidePagerAdapter.getCount
     * returns it and imagenSiguiente uses it as its upper bound.
     */
    public int numPages;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    /**
     * Stores the page index under ARG_PAGE, which onCreate reads back. Build the fragment this
     * way: with the bare constructor getArguments returns null and onCreate throws.
     */
    public static ImagenesFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ImagenesFragment fragment = new ImagenesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set false each time the view is created and true by mostrarImagenes; while false, a response
     * requested without an album id fills the slider with its first listed album.
     */
    private Boolean slideLoaded;
    public ImagenesFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The root is kept in a field because the response callbacks and mostrarImagenes look up
        // their widgets in it later.
        view = inflater.inflate(R.layout.imagenes_fragment, container, false);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host = apiSingleton.getHost();
        this.app = apiSingleton.getApp();
        this.apikey = apiSingleton.getApikey();
        this.apisid = apiSingleton.getApisid();

        hssClientSingleton = HssClientSingleton.getInstance(getActivity().getApplicationContext(),host,app,apikey,apisid);

        listView = (ListView) view.findViewById(R.id.list);
        // The adapter gets this fragment as well as the album list and the client.
        adapter = new AlbumesListAdapter(getActivity(), albumesList, hssClientSingleton,this);
        listView.setAdapter(adapter);

        // Installs the end-of-list listener; it relies on view and listView, both set just above.
        inicializarPaginacion();

        // Reset so a fresh view gets its slider filled by the first response. The first page is
        // requested only while HomexActivity reports images as not loaded, so a recreated view
        // does not fetch again; a host that is not a HomexActivity makes the cast throw.
        slideLoaded = false;

        // Creating volley request obj

        if(!((HomexActivity) getActivity()).getImagenesLoaded())
            mostrarAlbumes(null,1,pagerowsItems);


        return view;

    }

    /**
     * Posts one search for page p_page of size p_pagerows; results arrive asynchronously in the
     * listener below. When idAlbum is non-null, that album's photos go to the slider after the
     * page is parsed, read from AlbumesSingleton.
     */
    public void mostrarAlbumes(final String idAlbum, int p_page, int p_pagerows) {



        // Blocks scroll-triggered paging until this request's response has been handled.
        itemsIsloaded = false;

        String page = "page:" + String.valueOf(p_page);
        String pagerows = "pagerows:" + String.valueOf(p_pagerows);;

        ((HomexActivity) getActivity()).mostrarLoadingBar();

        // With page 2 and 10 rows the path is
        // cms/content/search/imagenes/cachemode:Off/page:2/pagerows:10/objectfields:list/.
        String path = "cms/content/search/imagenes/cachemode:Off/" +
                page + "/" +  pagerows +"/" +
                "objectfields:" + "list" + "/";

        Log.d("Imagenes requestUrl", hssClientSingleton.getUrlBaseApi() + path);

        // constructing Json request body
        JSONObject rawpost = new JSONObject();
        // Receives the filter list under and or or, plus a not list outside fan mode.
        JSONObject filtersbool = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden= new JSONObject();

        UserSingleton userSingleton = UserSingleton.getInstance(getActivity().getApplicationContext());

        // Fan mode filters images whose rel_imagenentes relation holds the term fan.
        // JSONArray.put(0, value) returns the array itself, so terms becomes the one-element array
        // [fan].
        if ( ((HomexActivity)getActivity()).fanStuff ) {

            JSONObject filterEntidades = new JSONObject();

            try {
                filterEntidades.put("filter", "rel_imagenentes");

                JSONArray termsEntidades = new JSONArray();
                filterEntidades.put("terms",termsEntidades.put(0,"fan"));
                filters.put(filterEntidades);
                facets.put("rel_noticiaentes");
            } catch (JSONException e) {
            }

        } else {

            // relations filters
            if(userSingleton.getRelations().has("rel_userdisciplinas")) {
                // For each relation key the user has, its facet is always requested. A filter is
                // added only when the user's array is non-empty, so an empty selection does not
                // narrow the results.
                try {
                    if(userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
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
            if(userSingleton.getRelations().has("rel_userentes")) {
                try {
                    if(userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0) {
                        JSONObject filterEntidades = new JSONObject();
                        JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                        filterEntidades.put("filter", "rel_imagenentes");
                        filterEntidades.put("terms", termsEntidades);
                        filters.put(filterEntidades);
                        facets.put("rel_imagenentes");
                    } else {
                        facets.put("rel_imagenentes");
                    }
                } catch (JSONException e) {
                }
            }

        }


        // The country filter applies in both modes, after the mode-specific filters.
        if(userSingleton.getRelations().has("rel_userpaises")) {
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0) {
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

        try {

            // Fan mode requires every filter to match. Otherwise any one filter suffices, and the
            // not clause drops images related to the fan term, so fan images appear only in fan
            // mode.
            if ( ((HomexActivity)getActivity()).fanStuff ) {
                filtersbool.put("and",filters);
            } else {
                filtersbool.put("or",filters);

                JSONArray notFilters = new JSONArray();
                JSONObject filterEntidades = new JSONObject();
                try {
                    filterEntidades.put("filter", "rel_imagenentes");
                    JSONArray termsEntidades = new JSONArray();
                    filterEntidades.put("terms",termsEntidades.put(0,"fan"));
                    notFilters.put(filterEntidades);
                } catch (JSONException e) {
                }

                filtersbool.put("not",notFilters);
            }

            // Newest first: sorts becomes {_date: {order: desc}}.
            orden.put("order","desc");
            campo.put("_date",orden);

            // add json objects to main json object

            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d(TAG, "Imagenes requestJson : " + rawpost.toString());
        } catch (JSONException e) {
        }

        // listener response
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {

                    // The fragment may be detached by the time the response arrives, so each
                    // activity call is guarded by a null check.
                    if (getActivity() != null)
                        ((HomexActivity) getActivity()).setImagenesPending(false);

                    // totals and page feed the next-page check in inicializarPaginacion.
                    totalsItems = response.getJSONObject("data").getInt("totals");
                    pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));

                    // inicializamos variables y recogemos el JSONArray contenido dentro de "data.objects"
                    JSONArray albumes;
                    albumes = response.getJSONObject("data").getJSONArray("objects");
                    AlbumesSingleton albumesSingleton = AlbumesSingleton.getInstance();

                    if (albumes.length() > 0) {

                        // parseamos los campos du cada album
                        for (int x = 0; x < albumes.length(); x++) {
                            // Albums without imag_imagenes, or with an empty one, are neither
                            // cached nor listed; only the empty case still marks images loaded and
                            // hides the bar.
                            if (albumes.getJSONObject(x).has("imag_imagenes")) {

                                JSONArray imagenes = albumes.getJSONObject(x).getJSONArray("imag_imagenes");

                                if (imagenes.length() > 0) {

                                    // solo almacenamos albumes que contengan al menos una imagen
                                    albumesSingleton.setAlbum(albumes.getJSONObject(x).getString("_id"), albumes.getJSONObject(x));

                                    String id = albumes.getJSONObject(x).getString("_id");
                                    String title = albumes.getJSONObject(x).getString("cont_name");
                                    String description = albumes.getJSONObject(x).getString("imag_descripcion");


                                    String owner = "";
                                    if (albumes.getJSONObject(x).has("cont_owner"))
                                        owner = albumes.getJSONObject(x).getString("cont_owner");

                                    // convirtiendo fecha al formato deseado
                                    Timestamp tsp = Timestamp.valueOf(albumes.getJSONObject(x).getString("_date"));
                                    // Timestamp.valueOf above accepts only yyyy-mm-dd hh:mm:ss[.f]
                                    // text and throws IllegalArgumentException otherwise, which
                                    // the JSONException handler does not catch.
                                    Util utiles = new Util();
                                    String fecha = utiles.getDateFromTimestamp(tsp);


                                    // thumbnailName ends as the _id of the last image that has
                                    // one, while imagesIds keeps all such ids in order. For
                                    // example, images a, one without an _id, then c give thumbnail
                                    // c and ids [a, c].
                                    String thumbnailName = "";
                                    ArrayList<String> imagesIds = new ArrayList<String>();

                                    for (int j = 0; j < imagenes.length(); j++) {
                                        if (imagenes.getJSONObject(j).has("_id")) {
                                            thumbnailName = imagenes.getJSONObject(j).getString("_id");
                                            imagesIds.add(thumbnailName);
                                        }
                                    }


                                    Albumes album = new Albumes(id, owner, title, description, thumbnailName, imagesIds, fecha);

                                    // Adding album to albums array
                                    albumesList.add(album);

                                    // Scrolls to the first row of the page just requested: page 3
                                    // with 10 rows gives position 20, the same for every album of
                                    // that page.
                                    int position = (p_page - 1) * p_pagerows;
                                    listView.setEnabled(true);
                                    listView.smoothScrollToPosition(position);

                                    itemsIsloaded = true;

                                    // notifying list adapter about data changes
                                    // so that it renders the list view with updated data
                                    adapter.notifyDataSetChanged();

                                    if (getActivity() != null) {
                                        ((HomexActivity) getActivity()).setImagenesLoaded(true);
                                        ((HomexActivity) getActivity()).ocultarLoadingBar();
                                    }

                                } else {

                                    if (getActivity() != null) {
                                        ((HomexActivity) getActivity()).setImagenesLoaded(true);
                                        ((HomexActivity) getActivity()).ocultarLoadingBar();
                                    }

                                }
                            }
                        }
                        // Re-enables the list that the scroll listener disabled before asking for
                        // this page.
                        listView.setEnabled(true);
                        itemsIsloaded = true;
                    } else {


                        // A page with no objects marks images as loaded and shows the empty-filter
                        // message instead.
                        if (getActivity() != null) {
                            ((HomexActivity) getActivity()).setImagenesLoaded(true);
                            ((HomexActivity) getActivity()).ocultarLoadingBar();
                            avisarContVacio();
                        }

                    }


                    albumesSingleton.showDataLog();
                    // With an explicit album id, that album goes to the slider and is stored as
                    // the last album. Otherwise the first raw object of this page is stored,
                    // whether or not it has photos. When objects is empty, getJSONObject(0) throws
                    // and the catch below handles it.
                    if(idAlbum != null) {
                        mostrarImagenes(idAlbum);
                        if (getActivity() != null)
                            ((HomexActivity) getActivity()).setLastAlbumId(idAlbum);
                    } else {
                        if (getActivity() != null) {
                            ((HomexActivity) getActivity()).setLastAlbumId(albumes.getJSONObject(0).getString("_id"));

                            // slideLoaded is set by mostrarImagenes, so only the first page's
                            // response fills the slider, with the first listed album (albums
                            // without photos are not listed).
                            if(!slideLoaded && !albumesList.isEmpty())
                                mostrarImagenes(albumesList.get(0).getId());
                        }



                    }

                    } catch (JSONException e) {
                    // A missing field ends parsing early; albums appended before it stay listed,
                    // and the bar is hidden and the list re-enabled here.
                    if (getActivity() != null)
                        ((HomexActivity) getActivity()).ocultarLoadingBar();
                    listView.setEnabled(true);
                }

                Log.d(TAG, "Imagenes requestUrl : " + hssClientSingleton.getUrlBaseApi() + path);
                Log.d(TAG, "Imagenes respuestaApi :" + response.toString());

            }
        };

        // listener error
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the pending flag is cleared and the list re-enabled.
                // itemsIsloaded stays false, so scrolling does not ask for a page again.
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (getActivity() != null) {
                    ((HomexActivity) getActivity()).setImagenesPending(false);
                    ((HomexActivity) getActivity()).ocultarLoadingBar();
                }
                listView.setEnabled(true);

            }
        };

        // Hands the body and both listeners to the client and returns at once; all later work
        // happens in the listeners.
        hssClientSingleton.RequestApiPost(
                path,
                rawpost,
                listener,
                errorListener
        );


    }


    /**
     * Fills the slider from the album cached under idAlbum: it sets the title and description,
     * refills ImagenesSingleton with each photo that has an _id, sizes the container and rebuilds
     * the ViewPager. A photo missing mmed_name or _date stops the loop, leaving the slider
     * unbuilt.
     */
    public void mostrarImagenes(String idAlbum) {

        // Set first, so a later response requested without an album id does not replace the album
        // shown here.
        slideLoaded = true;
        // parseamos la respuesta para obtener el objeto con idAlbum
        AlbumesSingleton albumesSingleton = AlbumesSingleton.getInstance();
        JSONObject album = albumesSingleton.getAlbum(idAlbum);


        // set up view
        Typeface raleway_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        TextView nombre_imagen = (TextView) view.findViewById(R.id.nombre_imagen);
        nombre_imagen.setTypeface(raleway_bold);
        TextView descripcion_imagen = (TextView) view.findViewById(R.id.descripcion_imagen);
        descripcion_imagen.setTypeface(raleway_regular);


        // A missing name or description skips the remaining text but not the photo loading below.
        try {
            nombre_imagen.setText(album.getString("cont_name"));
            descripcion_imagen.setText(album.getString("imag_descripcion"));
        } catch (JSONException e) {
        }

        ImagenesSingleton imagenesSingleton = ImagenesSingleton.getInstance();

        // parseamos el JSONArray de imag_imagenes
        try {
            JSONArray imagenes;
            imagenes = album.getJSONArray("imag_imagenes");

            // Cleared before refilling, so photos of a previously shown album do not remain.
            imagenesSingleton.vaciarColeccion();

            // parseamos los campos de cada imagen
            if (imagenes.length() > 0) {

                Log.d("Album : ", album.getString("cont_name"));
                Log.d("Cant im\u00e1genes:", String.valueOf(numPages));
                int cantImagenes= 0;

                for (int i = 0; i < imagenes.length(); i++) {
                    if (imagenes.getJSONObject(i).has("_id")) {
                        cantImagenes = cantImagenes + 1;
                        String id = imagenes.getJSONObject(i).getString("_id");
                        String title = imagenes.getJSONObject(i).getString("mmed_name");
                        // mmed_name supplies both the title and the description of each photo.
                        String description = imagenes.getJSONObject(i).getString("mmed_name");

                        String thumbnailName = imagenes.getJSONObject(i).getString("_id");

                        // convirtiendo fecha al formato deseado
                        Timestamp tsp = Timestamp.valueOf(imagenes.getJSONObject(i).getString("_date"));
                        Util utiles = new Util();
                        String fecha = utiles.getDateFromTimestamp(tsp);

                        imagenesSingleton.setImagen(id, title, description, thumbnailName, fecha);

                    }
                }

                RelativeLayout lay = (RelativeLayout)view.findViewById(R.id.contenedor_viewPager);
                int ancho = lay.getWidth();
                // Height is 60% of the width, floored: width 1080 gives 648. getWidth returns 0
                // before the container has been laid out, which gives height 0.
                int alto = (int) Math.floor(ancho * 0.6);

                // el alto del contenedor es el 60% de su ancho
                lay.getLayoutParams().height = alto;


                // Instantiate a ViewPager and a PagerAdapter.
                numPages = cantImagenes;
                // numPages was set just above, before the adapter is attached, so getCount reports
                // the new album's photo count.
                mPager = (ViewPager) view.findViewById(R.id.pager);
                // A new adapter on each call makes the pager drop the previous album's pages. It
                // uses the activity's fragment manager, and each page is built from its position
                // alone.
                mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getSupportFragmentManager());
                mPager.setAdapter(mPagerAdapter);
                mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // When changing pages, reset the action bar actions.
                       getActivity().invalidateOptionsMenu();
                    }
                });

                // Asociamos los botones de siguiente y previo
                View.OnClickListener goToNext = new View.OnClickListener() {
                    public void onClick(View v) {
                        imagenSiguiente();
                    }
                };
                ImageView next_icon = (ImageView) view.findViewById(R.id.next);
                next_icon.setOnClickListener(goToNext);

                View.OnClickListener goToPrevious = new View.OnClickListener() {
                    public void onClick(View v) {
                        imagenPrevia();
                    }
                };
                ImageView previous_icon = (ImageView) view.findViewById(R.id.previous);
                previous_icon.setOnClickListener(goToPrevious);


                // The counter shows the current index plus one over the image cache size, for
                // example 1/5 on the first photo.
                final TextView indice = (TextView) view.findViewById(R.id.indice);
                indice.setTypeface(raleway_regular);
                indice.setText(String.valueOf(mPager.getCurrentItem()+1) + "/" +  String.valueOf(imagenesSingleton.getImagenes().length()));

                // This replaces the listener set above, because setOnPageChangeListener keeps a
                // single listener; the counter is refreshed on every scroll callback.
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                        indice.setText(String.valueOf(mPager.getCurrentItem()+1) + "/" + String.valueOf(imagenesSingleton.getImagenes().length()));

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
     * getCount reads numPages whenever the pager asks, so numPages must be updated before
     * notifying or replacing the adapter.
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
            return numPages;
        }
    }


    /**
     * Moves forward one photo and stops at the last: with 5 photos, index 4 stays put.
     */
    private void imagenSiguiente() {

        if (mPager.getCurrentItem() < numPages - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem()+1);
        }
    }

    /**
     * Moves back one photo and stops at index 0.
     */
    private void imagenPrevia() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Reveals the empty-result message; the fragment must be attached, since the font comes from
     * the activity's assets.
     */
    public void avisarContVacio() {
        TextView cont_vacio = (TextView) view.findViewById(R.id.cont_vacio);
        Typeface raleway_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        cont_vacio.setTypeface(raleway_regular);
        cont_vacio.setVisibility(View.VISIBLE);
        cont_vacio.setText("No hay im\u00e1genes que coincidan con tus filtros");
    }

    /**
     * Asks for the next page when the list is scrolled to its end.
     */
    public void inicializarPaginacion() {


        ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            int actualPosicion;
            int cantidadItemsVisibles;

            // indicamos si se encuentra en movimiento o no
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The count of rows up to the last visible one; it equals totalItemCount only when
                // the last row is on screen, e.g. first 15, visible 5, total 20.
                actualPosicion =  firstVisibleItem + visibleItemCount;
                cantidadItemsVisibles = visibleItemCount;

                // al llegar al final de la lista se carga la siguiente pagina si quedan albumes
                if ((actualPosicion == totalItemCount) &&
                        totalItemCount > 0 && itemsIsloaded) {

                    // Requests more only while the rows fetched so far are below the total: page 2
                    // of 10 rows with totals 25 asks for page 3, and page 3 gives 30, which stops
                    // it.
                    if((pageItems * pagerowsItems) < totalsItems) {



                        // The list stays disabled until the response or its error re-enables it.
                        listView.setEnabled(false);
                        mostrarAlbumes(null, pageItems + 1, pagerowsItems);
                    }

                }


            }
        });
    }

}
