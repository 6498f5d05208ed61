/*
 * Shows a paged list of audio items fetched from a content API, filtered by the user's stored
 * relations, and plays the chosen one through a single MediaPlayer. mostrarAudios posts a search
 * for one page, and its response listener appends items to audiosList, which backs the list
 * adapter. The same response also records the current page and the total count, which the scroll
 * listener set up in inicializarPaginacion reads to request the next page once the last row is
 * visible. Tapping a row, or pressing previous or next, builds a stream URL and passes it to
 * cargarAudio, which resets the player and prepares it asynchronously. onPrepared then starts
 * playback and wires the control buttons, while currentAudio tracks the list position of the item
 * being played.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.Audios;
import com.welnevio.spobby.AudiosListAdapter;
import com.welnevio.spobby.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudiosActivity extends DrawerActivity
        implements MediaPlayer.OnPreparedListener,
        MediaController.MediaPlayerControl{
    private static final String TAG = AudiosActivity.class.getSimpleName();
    /**
     * Backing list for the adapter: pages are appended here in arrival order, so a list position
     * is also an index into this list.
     */
    public List<Audios> audiosList = new ArrayList<>();
    public LinearLayout audioControllers;
    public MediaPlayer mediaPlayer;
    public HssClientSingleton hssClientSingleton;
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    /**
     * Index in audiosList of the item last loaded into the player; the row click sets it, and the
     * previous and next buttons move it by one.
     */
    public int currentAudio;
    private AudiosListAdapter adapter;
    private MediaController mediaController;
    private Handler handler = new Handler();
    private ProgressDialog pDialog;
    private ListView listView;
    /**
     * Total number of matching items reported by the server.
     */
    private int totalsItems;
    /**
     * Page number last returned by the server; together with pagerowsItems it tells how many items
     * have been requested so far.
     */
    private int pageItems;
    private final int pagerowsItems = 15;
    /**
     * False while a page request is in flight or after it fails; it turns true only when a
     * response yields at least one item, and the scroll listener loads more only while it is true.
     */
    private Boolean itemsIsloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); //llamada al onCreate de la clase padre o "superclass"
        setContentView(R.layout.audios_layout);
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host = apiSingleton.getHost();
        this.app = apiSingleton.getApp();
        this.apikey = apiSingleton.getApikey();
        this.apisid = apiSingleton.getApisid();

        super.mostrarAtrasMenu();

        // One player serves the whole activity; cargarAudio reuses it for every track, and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_heavy = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Heavy.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Light.ttf");
        TextView texto_opcion_imagenes = (TextView) findViewById(R.id.texto_opcion_imagenes);
        texto_opcion_imagenes.setTypeface(raleway_light);

        TextView texto_opcion_audios = (TextView) findViewById(R.id.texto_opcion_audios);
        texto_opcion_audios.setTypeface(raleway_light);

        TextView texto_opcion_videos = (TextView) findViewById(R.id.texto_opcion_videos);
        texto_opcion_videos.setTypeface(raleway_light);

        TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
        galeria_multimedia_titulo.setTypeface(raleway_extra_bold);

        LinearLayout opcion_imagenes = (LinearLayout) fullLayout.findViewById(R.id.opcion_imagenes);
        View.OnClickListener goToImagenes =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(getApplicationContext(), ImagenesActivity.class);
                finish();
                startActivity(i);
            }
        };

        opcion_imagenes.setOnClickListener(goToImagenes);

        LinearLayout opcion_videos = (LinearLayout) fullLayout.findViewById(R.id.opcion_videos);
        View.OnClickListener goToVideos =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(getApplicationContext(), VideosActivity.class);
                finish();
                startActivity(i);
            }
        };
        opcion_videos.setOnClickListener(goToVideos);


        // The API client must exist before the adapter and the first request, because both use it.
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), this.host, this.app, this.apikey, this.apisid);
        listView = (ListView) findViewById(R.id.list);
        adapter = new AudiosListAdapter(this, audiosList, hssClientSingleton);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position matches the audiosList index because the adapter is built over that
                // same list.
                currentAudio = position;
                Audios item = audiosList.get(position);
                // The stream URL is the API base, a fixed media path, the item's audio name and
                // ".mp3".
                String url = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/audios2/audio/" + item.getAudioName() + ".mp3";
                String nombre = item.getTitulo();
                String subtitulo = item.getSubtitulo();
                Log.d("Url Audio", url);
                cargarAudio(url, nombre, subtitulo);

                view.setSelected(true);
            }
        });

        // The scroll listener is installed before the first page is requested, but it stays idle
        // until itemsIsloaded turns true.
        inicializarPaginacion();
        mostrarAudios(1, pagerowsItems);
    }

    /**
     * Requests one page of p_pagerows items as a POST; the server's page and totals values are
     * stored by the response listener, not here.
     */
    public void mostrarAudios(int p_page, int p_pagerows){
        // Cleared first so the scroll listener cannot fire a second request while this one is
        // pending.
        itemsIsloaded = false;
        String page = "page:" + String.valueOf(p_page);

        String pagerows = "pagerows:" + String.valueOf(p_pagerows);

        this.mostrarLoadingBar();
        // Paging travels in the path, for example "page:2/pagerows:15", while the filters travel
        // in the JSON body.
        String path = "cms/content/search/audios/cachemode:Off/" + page + "/" + pagerows + "/objectfields:list/";
        Log.d("Audios requestUrl", this.hssClientSingleton.getUrlBaseApi() + path);
        JSONObject rawpost = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        UserSingleton userSingleton = UserSingleton.getInstance(this);
        // Each of the three relation blocks follows one rule. A key that is present always adds
        // its facet, but a filter carrying the user's terms is added only when the array is
        // non-empty. A missing key adds neither, so a user with no relations gets an unfiltered
        // search.
        if (userSingleton.getRelations().has("rel_userdisciplinas"))
        {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
                    JSONObject filterDisciplinas = new JSONObject();
                    JSONArray termsDisciplinas = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                    filterDisciplinas.put("filter", "rel_audiodisciplinas");
                    filterDisciplinas.put("terms", termsDisciplinas);
                    filters.put(filterDisciplinas);
                    facets.put("rel_audiodisciplinas");
                } else {
                    facets.put("rel_audiodisciplinas");
                }
            } catch (org.json.JSONException e) {
            }

        }

        if (userSingleton.getRelations().has("rel_userpaises"))
        {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0) {
                    JSONObject filterPaises = new JSONObject();
                    JSONArray termsPaises = userSingleton.getRelations().getJSONArray("rel_userpaises");
                    filterPaises.put("filter", "rel_audiopaises");
                    filterPaises.put("terms", termsPaises);
                    filters.put(filterPaises);
                    facets.put("rel_audiopaises");
                } else {
                    facets.put("rel_audiopaises");
                }
            } catch (org.json.JSONException e) {
            }

        }

        if (userSingleton.getRelations().has("rel_userentes"))
        {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userentes").length()>0) {
                    JSONObject filterEntidades = new JSONObject();
                    JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                    filterEntidades.put("filter", "rel_audioentes");
                    filterEntidades.put("terms", termsEntidades);
                    filters.put(filterEntidades);
                    facets.put("rel_audioentes");
                }
                else{
                    facets.put("rel_audioentes");
                }
            } catch (org.json.JSONException e) {
            }
        }

        try {
            // The sort sent to the server is {"_date":{"order":"desc"}}, which puts the newest
            // items first; fields is sent as an empty array.
            orden.put("order", "desc");
            campo.put("_date",orden);

            rawpost.put("filters", filters);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d("Audios requestJson", rawpost.toString());


        } catch (JSONException e) {
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
                    galeria_multimedia_titulo.setVisibility(View.VISIBLE);
                    RelativeLayout main_audio_view = (RelativeLayout) findViewById(R.id.main_audio_view);
                    main_audio_view.setVisibility(View.VISIBLE);

                    // Both counters are stored before any items are parsed; "page" arrives as a
                    // string and is converted to an int.
                    totalsItems =  response.getJSONObject("data").getInt("totals"); // Get Total de Items
                    pageItems =  Integer.parseInt(response.getJSONObject("data").getString("page")); // Get Pagina actual
                    // Get Array
                    JSONArray audios =  response.getJSONObject("data").getJSONArray("objects"); // Get Audios Array
                    if (audios.length() > 0){
                        for (int i = 0; i< audios.length(); i++){
                            String id = audios.getJSONObject(i).getString("_id");
                            String titulo = audios.getJSONObject(i).getString("cont_name");
                            String subtitulo = audios.getJSONObject(i).getString("audi_descripcion");
                            // The thumbnail stays "default" unless the item has an audi_imagen
                            // object that carries an _id.
                            String thumbnailName = "default";
                            if(audios.getJSONObject(i).has("audi_imagen") && audios.getJSONObject(i).getJSONObject("audi_imagen").has("_id")) {
                                JSONObject imagen = audios.getJSONObject(i).getJSONObject("audi_imagen");
                                String nombreImagen = imagen.getString("_id");
                                thumbnailName = nombreImagen;
                            }
                            JSONObject audio = audios.getJSONObject(i).getJSONObject("audi_audio");
                            String audioName = audio.getString("_id");
                            // Timestamp.valueOf accepts only the JDBC format yyyy-mm-dd
                            // hh:mm:ss[.f].
                            Timestamp timestamp = Timestamp.valueOf(audios.getJSONObject(i).getString("_date"));
                            Util utiles = new Util();
                            String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);

                            Audios item  = new Audios(id, titulo, subtitulo, thumbnailName, fechaPublicacion, audioName);
                            audiosList.add(item);

                            // This is the first row of the page just loaded: with 15 rows, page 3
                            // gives 30, so the list scrolls to where the new items begin.
                            int posInicioPage = (p_page-1)*p_pagerows;
                            listView.setEnabled(true);
                            listView.smoothScrollToPosition(posInicioPage);

                            // It is set only inside the loop, so a page with no objects leaves it
                            // false and disables further scroll loading.
                            itemsIsloaded = true;
                            ocultarLoadingBar();
                        }
                    }else{
                        ocultarLoadingBar();
                        // An empty page replaces the gallery title and the player area with a
                        // notice.
                        avisarContVacio();
                    }

                } catch (org.json.JSONException e) {
                    // A malformed response still frees the list, but items parsed before the
                    // failure stay in audiosList and are rendered by the notifyDataSetChanged call
                    // below.
                    ocultarLoadingBar();
                    listView.setEnabled(true);
                }
                Log.d("Audios respuestaApi", response.toString());
                // notifying list adapter about data changes
                // so that it renders the list view with updated data
                adapter.notifyDataSetChanged();
            }
        };

        // Errors hide the loading bar and free the list. itemsIsloaded stays false, so scrolling
        // requests no further page.
        Response.ErrorListener errorListener =new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarLoadingBar();
                listView.setEnabled(true);
            }
        };

        // The request is asynchronous; both listeners run later, and mostrarAudios returns right
        // away.
        this.hssClientSingleton.RequestApiPost(
                path,
                rawpost,
                responseListener,
                errorListener
        );
    }

    /**
     * Loads a new track into the shared player. The controls are hidden and the spinner shown
     * until onPrepared runs.
     */
    public void cargarAudio(String audioFile, String titulo, String subtitulo){

        this.mostrarLoadingAudio();

        audioControllers = (LinearLayout) findViewById(R.id.audio_controllers);
        audioControllers.setVisibility(View.GONE);

        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");

        TextView nombre_audio = (TextView) findViewById(R.id.nombre_audio);
        nombre_audio.setText(titulo);
        nombre_audio.setTypeface(raleway_bold);


        TextView descripcion_audio = (TextView) findViewById(R.id.descripcion_audio);
        descripcion_audio.setText(subtitulo);
        descripcion_audio.setTypeface(raleway_regular);

        // reset returns the player to the idle state; setDataSource is only accepted there, so
        // skipping this would make every track after the first fail.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(audioFile);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false tells MediaPlayer the error was not handled, so it then
                    // calls the completion listener, which puts back the play icon.
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(this);
            // Preparation happens in the background, and onPrepared (this activity) is called when
            // the stream can play.
            mediaPlayer.prepareAsync();
        }
        catch (IOException e) {
            Log.e(TAG, "Could not open file " + audioFile + " for playback.", e);
        }

        // On completion the play icon is shown again, so pressing play restarts the finished
        // track.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                ImageView play = (ImageView) findViewById(R.id.play);
                ImageView pause = (ImageView) findViewById(R.id.pause);
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // reset before release stops any playback or preparation still in progress on the shared
        // player.
        mediaPlayer.reset();
        mediaPlayer.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The MediaPlayerControl methods forward straight to the shared player.
     */
    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not tracked; the value is always reported as 0.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    /**
     * Runs for each prepared track, so the control listeners are set again every time, and each
     * new set replaces the previous one on the same views.
     */
    @Override public void onPrepared(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPrepared");

        this.ocultarLoadingAudio();
        start();

        // controles de audio
        audioControllers = (LinearLayout) findViewById(R.id.audio_controllers);
        audioControllers.setVisibility(View.VISIBLE);

        ImageView previous = (ImageView) findViewById(R.id.previous);
        final ImageView play = (ImageView) findViewById(R.id.play);
        final ImageView pause = (ImageView) findViewById(R.id.pause);
        ImageView stop = (ImageView) findViewById(R.id.stop);
        ImageView next = (ImageView) findViewById(R.id.next);

        // Playback has just started, so only the pause icon is shown.
        play.setVisibility(View.GONE);
        pause.setVisibility(View.VISIBLE);

        View.OnClickListener pauseAudio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing happens only if the player is actually playing, which keeps the icons in
                // step with the player state.
                if(isPlaying()) {
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    pause();
                }
            }
        };
        pause.setOnClickListener(pauseAudio);

        View.OnClickListener playAudio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                // start throws IllegalStateException if the player is not in a startable state,
                // for example during a new preparation; the icons are then put back to "play".
                try {
                    start();
                }catch (IllegalStateException e){
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        };
        play.setOnClickListener(playAudio);

        View.OnClickListener stopAudio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop is a pause plus a rewind to 0, so the player stays prepared and play
                // resumes from the start.
                if(isPlaying()) {
                    pause.setVisibility(View.GONE);
                    play.setVisibility(View.VISIBLE);
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                }
            }
        };
        stop.setOnClickListener(stopAudio);

        View.OnClickListener previousAudio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalItems is not read in this handler; the bound check uses currentAudio alone.
                int totalItems = audiosList.size() ;
                // At index 0 there is no previous item, so the press does nothing.
                if(currentAudio > 0) {
                    Audios item = audiosList.get(currentAudio-1);
                    currentAudio-=1;
                    // child views are indexed from the first visible row
                    View child = listView.getChildAt(currentAudio - listView.getFirstVisiblePosition());
                    // The child is null when the target row is scrolled off screen; the track
                    // still loads and only the highlight is skipped.
                    if (child != null) {
                        child.setSelected(true);
                    }
                    String url = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/audios2/audio/" + item.getAudioName() + ".mp3";
                    String nombre = item.getTitulo();
                    String subtitulo = item.getSubtitulo();
                    Log.d("Url Audio", url);
                    cargarAudio(url, nombre, subtitulo);
                }
            }
        };
        previous.setOnClickListener(previousAudio);

        View.OnClickListener nextAudio = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int totalItems = audiosList.size() ;
                // Only items already loaded are reachable: at the last index of audiosList the
                // press does nothing and no further page is fetched.
                if(currentAudio < totalItems-1) {
                    Audios item = audiosList.get(currentAudio+1);
                    currentAudio+=1;
                    // child views are indexed from the first visible row
                    View child = listView.getChildAt(currentAudio - listView.getFirstVisiblePosition());
                    if (child != null) {
                        child.setSelected(true);
                    }
                    String url = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/audios2/audio/" + item.getAudioName() + ".mp3";
                    String nombre = item.getTitulo();
                    String subtitulo = item.getSubtitulo();
                    Log.d("Url Audio", url);
                    cargarAudio(url, nombre, subtitulo);
                }
            }
        };
        next.setOnClickListener(nextAudio);

        RelativeLayout main_audio_view = (RelativeLayout) findViewById(R.id.main_audio_view);

        // Returning false lets the touch pass on to the views beneath.
        main_audio_view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    /**
     * Shows the empty-results notice in place of the title and the player area.
     */
    public void avisarContVacio(){
        TextView galeria_multimedia_titulo = (TextView) findViewById(R.id.galeria_multimedia_titulo);
        galeria_multimedia_titulo.setVisibility(View.GONE);
        RelativeLayout main_audio_view = (RelativeLayout) findViewById(R.id.main_audio_view);
        main_audio_view.setVisibility(View.GONE);
        TextView cont_vacio = (TextView) findViewById(R.id.cont_vacio);
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        cont_vacio.setTypeface(raleway_regular);
        cont_vacio.setVisibility(View.VISIBLE);
        cont_vacio.setText("No hay audios que coincidan con tus favoritos");
    }

    /**
     * Loads pages on demand: when the last row becomes visible, the next page is requested.
     */
    public void inicializarPaginacion(){
        ListView list = (ListView) findViewById(R.id.list);

        list.setOnScrollListener(new ListView.OnScrollListener() {
            int actualPosicion;
            int cantidadItemsVisibles;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {

                // firstVisibleItem + visibleItemCount equals totalItemCount exactly when the last
                // row is on screen; for example, rows 5 to 14 visible out of 15 gives 5 + 10 = 15.
                actualPosicion = firstVisibleItem + visibleItemCount;
                cantidadItemsVisibles = visibleItemCount;
                // load the next page once the end of the list is reached
                if(actualPosicion == totalItemCount)
                {
                    // The check on totalItemCount skips the empty initial layout, and
                    // itemsIsloaded blocks repeat requests while one is pending.
                    if (totalItemCount > 0 && itemsIsloaded) {
                        // More pages exist while the rows requested so far are fewer than the
                        // total: on page 2 with 15 rows, 30 < 42 leads to a request for page 3,
                        // while 45 < 42 fails on page 3.
                        if((pageItems*pagerowsItems)<totalsItems) {
                            // The list is disabled during the load and re-enabled by the response
                            // or error listener.
                            listView.setEnabled(false);
                            mostrarAudios(pageItems+1, pagerowsItems);
                        }
                    }
                }
            }
        });
    }

    /**
     * The spinner for track preparation, separate from the page loading bar.
     */
    public void mostrarLoadingAudio(){
        CircularProgressBar progreso = (CircularProgressBar) findViewById(R.id.loading_circular_audio);
        progreso.setVisibility(View.VISIBLE);
    }

    public void ocultarLoadingAudio(){
        CircularProgressBar progreso = (CircularProgressBar) findViewById(R.id.loading_circular_audio);
        progreso.setVisibility(View.GONE);
    }
}
