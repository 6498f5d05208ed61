/*
 * Builds a paged search for videos, filtered either by the user's relations or by fan content, and
 * posts it through HssClientSingleton. Each page's rows are appended to videosList, which the
 * adapter shows. A scroll listener asks for the next page when the end of the list is visible, and
 * itemsIsloaded keeps it to one pending request. cargarVideoExo plays a given URL on the surface
 * above the list. When HomexActivity is the host, the loading flags, the loading bar and ownership
 * of the player are shared with it through its setters.
 */
package com.welnevio.spobby.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.player.DemoPlayer;
import com.welnevio.spobby.R;
import com.welnevio.spobby.Videos;
import com.welnevio.spobby.VideosListAdapter;
import com.welnevio.spobby.activities.HomexActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pestaña de vídeos: lista paginada de los vídeos filtrados por las relaciones del usuario y un
 * reproductor encima. Sirve en HomexActivity y en VideosActivity; los ganchos de HomexActivity solo
 * se llaman cuando es la actividad anfitriona.
 */
public class VideosFragment extends Fragment {
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    /**
     * Obtained in onCreateView from the ApiSingleton settings; every request and the logged URLs
     * go through it.
     */
    public HssClientSingleton hssClientSingleton;
    private ListView listView;
    private VideosListAdapter adapter;
    /**
     * Rows accumulate across pages and are never cleared here. The adapter is given this list, and
     * notifyDataSetChanged runs after each response.
     */
    public List<Videos> videosList = new ArrayList<Videos>();
    private static final String TAG = VideosFragment.class.getSimpleName();
    private View view;
    /**
     * True only after a non-empty page parsed fully. Each request sets it back to false, and the
     * scroll listener asks for more only while it is true.
     */
    private boolean itemsIsloaded;
    /**
     * Server total from the latest response. The scroll listener compares it with pageItems *
     * pagerowsItems to decide whether more pages exist.
     */
    private int totalsItems;
    private int pageItems;
    /**
     * Page size for every request, including the first one from onCreateView.
     */
    private final int pagerowsItems = 10;
    /**
     * Created on the first cargarVideoExo call and reused for later videos.
     */
    private DemoPlayer videoPlayer;
    private MediaController mediaController;
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;

    public static VideosFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        VideosFragment fragment = new VideosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty public constructor lets the system recreate the fragment; the arguments come from
     * newInstance.
     */
    public VideosFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.videos_fragment, container, false);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host = apiSingleton.getHost();
        this.app = apiSingleton.getApp();
        this.apikey = apiSingleton.getApikey();
        this.apisid = apiSingleton.getApisid();

        // Built from the ApiSingleton settings read just above.
        hssClientSingleton = HssClientSingleton.getInstance(getActivity().getApplicationContext(), host, app, apikey, apisid);

        listView = (ListView) view.findViewById(R.id.list);
        // The adapter gets this fragment and the client along with the shared list.
        adapter = new VideosListAdapter(getActivity(), videosList, hssClientSingleton, this);
        listView.setAdapter(adapter);

        // Un toque sobre el vídeo muestra los controles.
        view.findViewById(R.id.video_surface).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaController != null)
                    mediaController.show();
            }
        });

        // Set up before the first load, so scrolling is handled as soon as rows arrive.
        inicializarPaginacion();

        // In HomexActivity, page 1 is requested only if that activity has not recorded the videos
        // as loaded. Any other host always loads page 1.
        if (!(getActivity() instanceof HomexActivity) || !((HomexActivity) getActivity()).getVideosLoaded())
            mostrarVideos(1, pagerowsItems);

        return view;
    }

    public void mostrarVideos(final int p_page, final int p_pagerows) {

        // Cleared while the request is pending so the scroll listener cannot ask for another page.
        itemsIsloaded = false;

        // Page 2 with 10 rows gives page:2/pagerows:10 in the path.
        String page = "page:" + String.valueOf(p_page);
        String pagerows = "pagerows:" + String.valueOf(p_pagerows);

        // Only HomexActivity has a loading bar that this fragment drives.
        if (getActivity() instanceof HomexActivity)
            ((HomexActivity) getActivity()).mostrarLoadingBar();

        final String path = "cms/content/search/videos/cachemode:Off/" + page + "/" + pagerows + "/objectfields:list/";
        Log.d("Videos requestUrl", hssClientSingleton.getUrlBaseApi() + path);

        JSONObject rawpost = new JSONObject();
        JSONObject filtersbool = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        UserSingleton userSingleton = UserSingleton.getInstance(getActivity().getApplicationContext());
        // fanStuff is read only when HomexActivity hosts; any other host always uses the user's
        // relations.
        boolean fanStuff = getActivity() instanceof HomexActivity && ((HomexActivity) getActivity()).fanStuff;

        // Fan mode filters only by the fan term on rel_videoentes; the user's disciplines and
        // entities are ignored.
        if (fanStuff) {
            try {
                JSONObject filterEntidades = new JSONObject();
                filterEntidades.put("filter", "rel_videoentes");
                filterEntidades.put("terms", new JSONArray().put("fan"));
                filters.put(filterEntidades);
                facets.put("rel_videoentes");
            } catch (JSONException e) {
            }
        } else {
            // relations filters: a filter with the user's terms when the relation is non-empty,
            // only the facet when it is empty.
            if (userSingleton.getRelations().has("rel_userdisciplinas")) {
                try {
                    if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
                        JSONObject filterDisciplinas = new JSONObject();
                        filterDisciplinas.put("filter", "rel_videodisciplinas");
                        filterDisciplinas.put("terms", userSingleton.getRelations().getJSONArray("rel_userdisciplinas"));
                        filters.put(filterDisciplinas);
                    }
                    facets.put("rel_videodisciplinas");
                } catch (JSONException e) {
                }
            }
            if (userSingleton.getRelations().has("rel_userentes")) {
                try {
                    if (userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0) {
                        JSONObject filterEntidades = new JSONObject();
                        filterEntidades.put("filter", "rel_videoentes");
                        filterEntidades.put("terms", userSingleton.getRelations().getJSONArray("rel_userentes"));
                        filters.put(filterEntidades);
                    }
                    facets.put("rel_videoentes");
                } catch (JSONException e) {
                }
            }
        }

        // The countries filter applies in both modes, so in fan mode it is combined with the fan
        // term under "and".
        if (userSingleton.getRelations().has("rel_userpaises")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0) {
                    JSONObject filterPaises = new JSONObject();
                    filterPaises.put("filter", "rel_videopaises");
                    filterPaises.put("terms", userSingleton.getRelations().getJSONArray("rel_userpaises"));
                    filters.put(filterPaises);
                }
                facets.put("rel_videopaises");
            } catch (JSONException e) {
            }
        }

        try {
            // As in ImagenesFragment: fan mode needs every filter ("and"); otherwise any of the
            // user's relations matches ("or") and fan content is left out ("not").
            if (fanStuff) {
                filtersbool.put("and", filters);
            } else {
                filtersbool.put("or", filters);

                JSONObject filterFan = new JSONObject();
                filterFan.put("filter", "rel_videoentes");
                filterFan.put("terms", new JSONArray().put("fan"));
                filtersbool.put("not", new JSONArray().put(filterFan));
            }

            // Newest first by _date.
            orden.put("order", "desc");
            campo.put("_date", orden);

            // An empty fields array is sent together with objectfields:list in the path.
            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d(TAG, "Videos requestJson : " + rawpost.toString());
        } catch (JSONException e) {
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both values feed the scroll listener's check for more pages. page arrives as
                    // a string and is parsed to an int.
                    totalsItems = response.getJSONObject("data").getInt("totals");
                    pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));

                    JSONArray videos = response.getJSONObject("data").getJSONArray("objects");

                    // An empty page leaves itemsIsloaded false, so scrolling asks for nothing
                    // more, and the empty message shows even if earlier pages added rows.
                    if (videos.length() > 0) {
                        for (int x = 0; x < videos.length(); x++) {
                            JSONObject video = videos.getJSONObject(x);

                            String id = video.getString("_id");
                            String title = video.getString("cont_name");
                            // A JSONException on any row stops the loop. Rows added before it stay
                            // in the list, and itemsIsloaded stays false.
                            String description = video.getString("vide_descripcion");

                            String owner = "";
                            if (video.has("cont_owner"))
                                owner = video.getString("cont_owner");

                            // "default" makes the row show video_default.
                            String thumbnailName = "default";
                            if (video.has("vide_preview") && video.getJSONObject("vide_preview").has("_id"))
                                thumbnailName = video.getJSONObject("vide_preview").getString("_id");

                            // vide_video is required, while vide_preview and cont_owner are
                            // optional.
                            String videoName = video.getJSONObject("vide_video").getString("_id");

                            // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form and throws
                            // IllegalArgumentException on any other format.
                            Timestamp tsp = Timestamp.valueOf(video.getString("_date"));
                            Util utiles = new Util();
                            String fecha = utiles.getDateFromTimestamp(tsp);

                            videosList.add(new Videos(id, owner, title, description, thumbnailName, fecha, videoName));
                        }

                        // Scroll target is the first row of the page just requested.
                        listView.setEnabled(true);
                        // Page 3 of 10 rows scrolls to position 20, the first row that page added.
                        listView.smoothScrollToPosition((p_page - 1) * p_pagerows);

                        itemsIsloaded = true;
                    } else {
                        avisarContVacio();
                    }
                } catch (JSONException e) {
                }

                // Runs even after an empty page or a parse error, so the list shows whatever was
                // appended.
                adapter.notifyDataSetChanged();

                // After any response that reaches this point, HomexActivity records the videos as
                // loaded; onCreateView checks that flag before loading page 1.
                if (getActivity() instanceof HomexActivity) {
                    ((HomexActivity) getActivity()).setVideosPending(false);
                    ((HomexActivity) getActivity()).setVideosLoaded(true);
                    ((HomexActivity) getActivity()).ocultarLoadingBar();
                }

                Log.d(TAG, "Videos requestUrl : " + hssClientSingleton.getUrlBaseApi() + path);
                Log.d(TAG, "Videos respuestaApi :" + response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. itemsIsloaded stays false, and a list disabled for a
                // next-page request stays disabled, so no further page is requested.
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        };

        hssClientSingleton.RequestApiPost(
                path,
                rawpost,
                listener,
                errorListener
        );
    }

    /**
     * Plays url on the fragment's surface and shows its title. The player and its controls are
     * built on the first call and handed to HomexActivity, which pauses them on page scroll and
     * releases the player in onDestroy.
     */
    public void cargarVideoExo(String url, String nombre, String preview) {
        // The surface is looked up on each call, so the player is always attached to this
        // fragment's current view.
        SurfaceView surface = (SurfaceView) view.findViewById(R.id.video_surface);

        // Built once per fragment instance; later calls only reattach the surface and play the new
        // URL.
        if (videoPlayer == null) {
            videoPlayer = new DemoPlayer(getActivity().getApplicationContext());
            mediaController = new MediaController(getActivity());
            mediaController.setMediaPlayer(videoPlayer.getPlayerControl());
            mediaController.setAnchorView(surface);

            // HomexActivity gets the same player and controller it later pauses and releases.
            if (getActivity() instanceof HomexActivity) {
                ((HomexActivity) getActivity()).setVideoPlayer(videoPlayer);
                ((HomexActivity) getActivity()).setMediaController(mediaController);
            }
        }

        // setDisplay runs before play on every call, including the first.
        videoPlayer.setDisplay(surface.getHolder());
        videoPlayer.play(url);

        Typeface raleway_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Bold.ttf");
        TextView video_titulo = (TextView) view.findViewById(R.id.video_titulo);
        video_titulo.setTypeface(raleway_bold);
        video_titulo.setText(nombre);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // HomexActivity stops and releases the player itself; any other host leaves it here.
        if (videoPlayer != null && !(getActivity() instanceof HomexActivity)) {
            videoPlayer.stop();
            videoPlayer.release();
        }
    }

    /**
     * Shown when the search returns no videos.
     */
    public void avisarContVacio() {
        // The message stays visible once shown, because nothing here hides it again.
        TextView cont_vacio = (TextView) view.findViewById(R.id.cont_vacio);
        Typeface raleway_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Raleway-Regular.ttf");
        cont_vacio.setTypeface(raleway_regular);
        cont_vacio.setVisibility(View.VISIBLE);
        cont_vacio.setText("No hay v\u00eddeos que coincidan con tus filtros");
    }

    public void inicializarPaginacion() {

        // onScroll fires on every scroll step and after layout changes, so the checks below must
        // stop repeat requests.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // At the end of the list the next page is requested while rows already requested
                // fall short of the server total.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) &&
                        totalItemCount > 0 && itemsIsloaded) {

                    // After page 2 of 10 rows, 20 is less than a total of 35, so page 3 is
                    // requested; with a total of 20, nothing more is asked for.
                    if ((pageItems * pagerowsItems) < totalsItems) {
                        // Re-enabled when the response adds rows.
                        listView.setEnabled(false);
                        // mostrarVideos clears itemsIsloaded first, which blocks further calls
                        // from onScroll until this page arrives.
                        mostrarVideos(pageItems + 1, pagerowsItems);
                    }
                }
            }
        });
    }
}
