/*
 * Hosts the home screen: a tabbed ViewPager of content fragments, an auto-advancing strip of
 * premium ad banners, and helpers that pages call to read and toggle likes on content items.
 * onCreate marks the app as running in shared preferences and copies API credentials from
 * ApiSingleton into fields. It then resets the per-tab pending and loaded flags, shows a
 * push-notification dialog when launched from one, wires the tab pager, requests banners and, if
 * the stored user lacks a login, refreshes the user record. The pending flags are shared state
 * that other code sets through the public setters and that the page-scroll listener reads to
 * decide whether to show the loading bar. Each request method re-fetches HssClientSingleton with
 * the host, app, apikey and apisid fields, so onCreate must have run before getLikes, sendLike or
 * mostrarBanners.
 */
package com.welnevio.spobby.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.quamedex.contentmanager.beans.JsonResponse;
import com.quamedex.contentmanager.beans.User;
import com.quamedex.contentmanager.conn.ConnectionManager;
import com.quamedex.contentmanager.conn.ResponseListener;
import com.quamedex.contentmanager.utils.JsonUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.reflect.TypeToken;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.player.DemoPlayer;
import com.welnevio.spobby.App;
import com.welnevio.spobby.BannersSingleton;
import com.welnevio.spobby.Content;
import com.welnevio.spobby.HomeFragmentPagerAdapter;
import com.welnevio.spobby.R;
import com.welnevio.spobby.fragments.HomeBannerSlidePageFragment;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends DrawerActivity, whose showLoadingBar, hideLoadingBar and getLayoutWidth supply the
 * loading indicator and the banner width used below.
 */
public class HomexActivity extends DrawerActivity {
    private ViewPager viewPager;
    /**
     * Used as the log tag for like responses and Volley errors.
     */
    private static final String REQUEST_TAG = "HomexActivity";
    private HomeFragmentPagerAdapter fragmentPagerAdapter;
    /**
     * Per-tab flags set to true in onCreate; while a tab's flag is true, scrolling onto its page
     * shows the loading bar. They are boxed Booleans tested by auto-unboxing, so a null passed
     * through a setter would throw when the scroll listener reads it.
     */
    public Boolean favoritosPending, actualidadesPending, videosPending, imagenesPending;
    /**
     * Set to false in onCreate and otherwise only read and written through the accessors below;
     * nothing in this class acts on their values.
     */
    public Boolean favoritosLoaded, actualidadesLoaded, videosLoaded, imagenesLoaded;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Set through setVideoPlayer; it is paused when the pages scroll, and stopped and released in
     * onDestroy.
     */
    public DemoPlayer videoPlayer;
    public MediaController mediaController;
    /**
     * Page index last reported by the scroll listener; during a drag this is the left-hand page of
     * the pair in view.
     */
    public int actualPosition;
    /**
     * Read from the launching intent's fanStuff extra; stays false when the intent carries no
     * extras or the extra is absent.
     */
    public boolean fanStuff;
    public HssClientSingleton hssClientSingleton;
    /**
     * Copied from ApiSingleton in onCreate and passed to HssClientSingleton.getInstance by every
     * request method.
     */
    public String host, app, apikey, apisid;
    /**
     * Private preferences file holding the running flag that onCreate sets and onDestroy clears.
     */
    public SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homex_layout);
        sharedPreferences = getSharedPreferences("com.welnevio.spobby", Context.MODE_PRIVATE);
        // apply() writes the flag asynchronously; onDestroy writes it back to false.
        sharedPreferences.edit().putBoolean("running", true).apply();
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();
        // All four tabs start pending, so the first scroll onto any tab shows the loading bar
        // until its flag is cleared through a setter.
        favoritosPending = true;
        actualidadesPending = true;
        videosPending = true;
        imagenesPending = true;
        favoritosLoaded = false;
        videosLoaded = false;
        actualidadesLoaded = false;
        imagenesLoaded = false;
        Bundle datos = this.getIntent().getExtras();
        if (datos != null) {
            fanStuff = datos.getBoolean("fanStuff");
            // The false default means intents without from_push skip the dialog entirely.
            Boolean from_push = datos.getBoolean("from_push", false);
            if (from_push) {
                final String notifTitulo = datos.getString("titulo");
                final String notifDescripcion = datos.getString("descripcion");
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(notifTitulo);
                alertDialog.setMessage(notifDescripcion);
                // The handler is empty because AlertDialog already dismisses itself when one of
                // its buttons is clicked.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
                alertDialog.show();

            }
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setActualPosition(position);
                // Media controls are hidden and a playing video is paused as soon as the pages
                // move; canPause guards against pausing a player that reports it cannot.
                if (mediaController != null) {
                    mediaController.hide();
                    if (videoPlayer != null && videoPlayer.getPlayerControl().canPause()) {
                        videoPlayer.getPlayerControl().pause();
                    }
                }
                // Pages 0, 1 and 2 map to the favoritos, videos and imagenes flags. The bar is
                // hidden first and shown again only if that page is still pending, so scrolling
                // from a pending page to a loaded one clears it; positions above 2 leave the bar
                // as it was.
                if (position == 0) {
                    ocultarLoadingBar();
                    if (favoritosPending) {
                        mostrarLoadingBar();
                    }
                } else if (position == 1) {
                    ocultarLoadingBar();
                    if (videosPending) {
                        mostrarLoadingBar();
                    }
                    if (mediaController != null) {
                    }
                } else if (position == 2) {
                    ocultarLoadingBar();
                    if (imagenesPending) {
                        mostrarLoadingBar();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        fragmentPagerAdapter = new HomeFragmentPagerAdapter(
                getSupportFragmentManager(), this);
        viewPager.setAdapter(fragmentPagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // setupWithViewPager creates the tab views from the adapter, so changeTabsFont must run
        // after it or it would find no tabs to restyle.
        tabLayout.setupWithViewPager(viewPager);
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        changeTabsFont(tabLayout, raleway_extra_bold);
        mostrarBanners();
        User user = App.getUser(this);
        // A stored user with no user_login is refreshed from the server; when no user is stored
        // nothing is fetched.
        if (user != null) {
            if (user.user_login == null) {
                getUserData();
            }
        }
    }

    /**
     * Only a successful result for request code 8 is handled: the activity starts a fresh copy of
     * itself and finishes, adding fanStuff true when the user's role id equals app-user ignoring
     * case. It relies on App.getUser returning a user with a role at this point.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                final Intent intentFan = new Intent(getApplicationContext(), HomexActivity.class);
                if (App.getUser(this).rel_userroles._id.equalsIgnoreCase("app-user")) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("fanStuff", true);
                    intentFan.putExtras(bundle);
                }
                startActivity(intentFan);
                finish();
            }
        }
    }

    /**
     * Builds a default AdRequest and loads it into the adView from the layout.
     */
    private void initializeAdMob() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Requests the current user's record by user_id with an empty POST body and hands the reply to
     * GetUserDataResponseListener; does nothing when no user is stored.
     */
    public void getUserData() {
        final User user = App.getUser(this);
        if (user != null) {
            String url = "http://cms.example/app/cms/content/get/users/" + user.user_id;
            ResponseListener listener = new GetUserDataResponseListener(this);
            ConnectionManager.post(this, url, "", listener, this);
        }
    }

    /**
     * Static nested class holding the activity only through a WeakReference, so a pending request
     * does not keep a destroyed activity in memory; if the activity has been collected when the
     * response arrives, the data is ignored.
     */
    private static class GetUserDataResponseListener extends ResponseListener {

        private WeakReference<HomexActivity> contextWeakReference;

        public GetUserDataResponseListener(HomexActivity context) {
            super(context, false, false);
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void processResponse(String response) {
            TypeToken<JsonResponse<User>> typeToken = new TypeToken<JsonResponse<User>>() {
            };
            // The anonymous TypeToken subclass keeps the generic type JsonResponse<User>, so the
            // parser can build a User for data instead of a generic map.
            JsonResponse<User> jsonResponse = JsonUtils.getJsonResponse(response, typeToken);
            final HomexActivity context = contextWeakReference.get();
            if (context != null) {
                User user = App.getUser(context);
                if (user != null) {
                    // Merges the fetched fields into the stored user and persists it, so later
                    // App.getUser calls see the filled-in data.
                    user.setData(jsonResponse.data);
                    user.save(context);
                }
            }
        }
    }

    //cambia las tipografías usadas en los tabs
    private void changeTabsFont(TabLayout tabLayout, Typeface typeface) {
        // Each tab label gets a fixed width of ceil(screen width / 3.9) pixels: on a 1080 px
        // screen that is ceil(276.9) = 277, so about 3.9 tabs span the width. The height is a
        // fixed 50 pixels, not scaled by density.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels; //width is in pixels
        int anchoTab = (int) Math.ceil(width / 3.9);
        // TabLayout's first child is the strip holding one view per tab; each tab view is searched
        // for TextView children, and other children such as icons are left untouched.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for(int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for(int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if(tabViewChild instanceof TextView) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(anchoTab,50);
                    tabViewChild.setLayoutParams(params);
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }
    /**
     * Public wrappers around the inherited loading-bar methods so other classes holding this
     * activity can toggle the bar.
     */
    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }
    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    /**
     * Accessors for the pending flags that the tab pager's scroll listener reads.
     */
    public void setFavoritosPending(Boolean pending){
        this.favoritosPending = pending;
    }
    public void setActualidadesPending(Boolean pending){
        this.actualidadesPending = pending;
    }
    public void setVideosPending(Boolean pending){
        this.videosPending = pending;
    }
    public void setImagenesPending(Boolean pending){
        this.imagenesPending = pending;
    }
    public Boolean getFavoritosPending(){
        return this.favoritosPending;
    }
    public Boolean getActualidadesPending(){
        return this.actualidadesPending;
    }
    public Boolean getVideosPending(){
        return this.videosPending;
    }
    public Boolean getImagenesPending(){
        return this.imagenesPending;
    }

    /**
     * Accessors for the loaded flags; values are stored exactly as given.
     */
    public void setActualidadesLoaded(Boolean loaded){
        this.actualidadesLoaded = loaded;
    }
    public void setFavoritosLoaded(Boolean loaded){
        this.favoritosLoaded = loaded;
    }
    public void setVideosLoaded(Boolean loaded){
        this.videosLoaded = loaded;
    }
    public void setImagenesLoaded(Boolean loaded){
        this.imagenesLoaded = loaded;
    }
    public Boolean getActualidadesLoaded(){
        return this.actualidadesLoaded;
    }
    public Boolean getFavoritosLoaded(){
        return this.favoritosLoaded;
    }
    public Boolean getVideosLoaded(){
        return this.videosLoaded;
    }
    public Boolean getImagenesLoaded(){
        return this.imagenesLoaded;
    }

    /**
     * Also written by the scroll listener on every scroll callback.
     */
    public void setActualPosition(int position){
        this.actualPosition = position;
    }
    public int getActualPosition(){
        return this.actualPosition;
    }

    /**
     * Stored for callers through the accessors; this class never sets it itself.
     */
    public String lastAlbumId;
    public void setLastAlbumId(String lastAlbumId){
        this.lastAlbumId = lastAlbumId;
    }
    public String getLastAlbumId(){
        return this.lastAlbumId;
    }
    /**
     * Once set, the scroll listener can hide these controls and pause playback when the user
     * swipes to another page.
     */
    public void setMediaController(MediaController mc){
        this.mediaController = mc;
    }
    public void setVideoPlayer(DemoPlayer vp){
        this.videoPlayer = vp;
    }

    /**
     * Number of banners in the last banner response; ScreenSlidePagerAdapter.getCount returns it.
     */
    private int bannersNumPages;
    /**
     * Next banner page index for the auto-advance timer; reset to 0 each time mostrarBanners runs.
     */
    public int count;
    /**
     * Drives banner auto-advance; created only when at least one banner arrives, and cancelled in
     * onDestroy.
     */
    private Timer timer;
    public void mostrarBanners() {
        final String urlEndPoint = String.valueOf("cms/content/search/anuncios/cachemode:Off/pagemode:All/objectfields:list/");
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        count = 0;
        Log.d("Banners requestUrl", hssClientSingleton.getUrlBaseApi() + urlEndPoint);
        JSONObject rawpost = new JSONObject();
        JSONObject filtersbool = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();
        UserSingleton user = UserSingleton.getInstance(getApplicationContext());
        // When the user's relations contain rel_userdisciplinas, the rel_anunciodisciplinas facet
        // is requested whether that list is empty or not; rel_userentes and rel_anuncioentes below
        // follow the same rule.
        if (user.getRelations().has("rel_userdisciplinas")) {
            try {
                if (user.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
                    JSONObject filterDisciplinas = new JSONObject();
                    JSONArray termsDisciplinas = user.getRelations().getJSONArray("rel_userdisciplinas");
                    filterDisciplinas.put("filter", "rel_anunciodisciplinas");
                    filterDisciplinas.put("terms", termsDisciplinas);
                    filters.put(filterDisciplinas);
                    facets.put("rel_anunciodisciplinas");
                } else {
                    facets.put("rel_anunciodisciplinas");
                }
            } catch (JSONException e) {

            }
        }
        if (user.getRelations().has("rel_userentes")) {
            try {
                if (user.getRelations().getJSONArray("rel_userentes").length() > 0) {
                    JSONObject filterEntidades = new JSONObject();
                    JSONArray termsEntidades = user.getRelations().getJSONArray("rel_userentes");
                    filterEntidades.put("filter", "rel_anuncioentes");
                    filterEntidades.put("terms", termsEntidades);
                    filters.put(filterEntidades);
                    facets.put("rel_anuncioentes");
                } else {
                    facets.put("rel_anuncioentes");
                }
            } catch (JSONException e) {

            }
        }
        // The body always filters on anun_premium equal to SI and sorts by _date descending; for a
        // user with both relation keys it reads
        // {"filtersbool":{"and":[{"filter":"anun_premium","terms":["SI"]}]},"facets":["rel_anunciodisciplinas","rel_anuncioentes"],"fields":[],"sorts":{"_date":{"order":"desc"}}}.
        JSONArray and = new JSONArray();
        JSONObject filterPremium = new JSONObject();
        try {
            JSONArray termsPremium = new JSONArray();
            termsPremium.put("SI");
            filterPremium.put("filter", "anun_premium");
            filterPremium.put("terms", termsPremium);
            and.put(filterPremium);
            filtersbool.put("and", and);
            orden.put("order", "desc");
            campo.put("_date", orden);
            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d("Banners requestJson", rawpost.toString());
        } catch (JSONException e) {

        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Expects data.objects to be an array; a missing key throws JSONException,
                    // which is caught, and the pager is left untouched.
                    JSONArray arrayAnuncios = response.getJSONObject("data").getJSONArray("objects");
                    Log.d("Banners responseApi", response.toString());
                    BannersSingleton banners = BannersSingleton.getInstance();
                    // Clearing first keeps banners from an earlier response from piling up in the
                    // singleton.
                    banners.resetHomeBanners();
                    int ancho = getLayoutWidth();
                    // Banner height is 17% of the layout width, rounded up: a 1080 px width gives
                    // ceil(183.6) = 184 px, and imgsize becomes w1080:cparp100x17, which goes into
                    // each image URL.
                    int alto = (int) Math.ceil(ancho * 0.17);
                    String imgsize = "w" + ancho + ":cparp100x17";
                    bannersNumPages = 0;
                    mPager = (ViewPager) findViewById(R.id.bannerPager);
                    mPager.getLayoutParams().height = alto;
                    if (arrayAnuncios.length() > 0) {
                        // Each object must carry anun_link and anun_imagen._id; the image URL is
                        // the API base plus cdn/media/get/fotos2/, imgsize, the image id and .jpg.
                        // bannersNumPages counts the entries for the adapter built after the loop.
                        for (int i = 0; i < arrayAnuncios.length(); i++) {
                            String linkBanner = arrayAnuncios.getJSONObject(i).getString("anun_link");
                            bannersNumPages++;
                            JSONObject objetoImagen = arrayAnuncios.getJSONObject(i).getJSONObject("anun_imagen");
                            String nombreImagen = objetoImagen.getString("_id");
                            String urlImagen = hssClientSingleton.getUrlBaseApi() + "cdn/media/get/fotos2/" + imgsize + "/" + nombreImagen + ".jpg";
                            banners.setHomeBanner(urlImagen, linkBanner);
                        }
                        // The adapter is created only after the loop because its getCount reads
                        // bannersNumPages.
                        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                invalidateOptionsMenu();
                            }
                        });
                        // First tick after 1 s, then every 6 s. TimerTask runs on a background
                        // thread, so the page change is posted to the UI thread. count selects 0,
                        // 1 and 2, then at 3 is reset to 0 and item 0 is selected, giving 0, 1, 2,
                        // 0, 0, 1, 2 and so on.
                        timer = new Timer();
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
                    } else {
                        // With no banners the pager is hidden and no timer is started.
                        mPager.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {

                }
            }
        };
        // Failures are only logged; the banner pager keeps whatever it showed before.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d("Error: ", error.getMessage());
            }
        };
        hssClientSingleton.RequestApiPost(urlEndPoint, rawpost, responseListener, errorListener);
    }

    /**
     * Inner, non-static adapter that reads the activity's bannersNumPages; each page is a
     * HomeBannerSlidePageFragment created from its position.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return HomeBannerSlidePageFragment.create(position);
        }

        @Override
        public int getCount() {
            return bannersNumPages;
        }
    }
    /**
     * Clears the running flag set in onCreate, cancels the banner timer so it stops posting page
     * changes, and stops and releases the registered player, nulling it so it is not used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // getBoolean defaults to true, so the flag is written false whenever it is missing or
        // true.
        if (sharedPreferences.getBoolean("running", true)) {
            sharedPreferences.edit().putBoolean("running", false).apply();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.release();
            videoPlayer = null;
        }

    }

    /**
     * Issues two independent requests for one content item: a GET for the current user's like
     * record and a POST search counting every like of the item. Their replies may arrive in either
     * order; the first sets the item's liked state and the button icon, the second writes the
     * total into textViewLike.
     */
    public void getLikes(final Content item, final ImageButton imageButtonLike, final TextView textViewLike) {
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        // The like record id is the user id followed by the content id, so user u1 and content c9
        // give u1c9; sendLike builds the same composite id to create and remove the record.
        String like_id = UserSingleton.getInstance(this).getId() + item.getId();
        String endpoint = String.valueOf("cms/content/get/like/" + like_id + "/cachemode:Off");
        Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + endpoint);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("respuesta", response.toString());
                    Log.d("result", response.getString("result"));
                    if (response.getString("result").equals("OK")) {
                        Log.d(REQUEST_TAG, "API response: " + response.toString());
                        JSONObject data = response.getJSONObject("data");
                        // A non-empty data object means the record exists and the item is liked;
                        // an empty one means it is not.
                        item.setLiked(data.length() > 0);
                        if (item.isLiked()) {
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
                VolleyLog.d(REQUEST_TAG, "Error: " + error.getMessage());
            }
        };
        hssClientSingleton.RequestApiGet(endpoint, responseListener, errorListener);
        // The endpoint variable is reused for the count request once the first request has been
        // queued.
        endpoint = String.valueOf("cms/content/search/like/cors:On/cachemode:Off");
        Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + endpoint);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject filter = new JSONObject();
            filter.put("filter", "content_id");
            filter.put("terms", new JSONArray().put(item.getId()));
            // Gives {"filtersbool":{"and":[{"filter":"content_id","terms":[id]}]}}, which matches
            // like records of this item from all users.
            jsonObject.put("filtersbool", new JSONObject().put("and", new JSONArray().put(filter)));
            Log.d("Like json", jsonObject.toString());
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
                        Log.d(REQUEST_TAG, "API response: " + response.toString());
                        JSONObject data = response.getJSONObject("data");
                        // totals holds the number of matches in the search reply; this local count
                        // shadows the activity field of the same name.
                        int count = data.getInt("totals");
                        textViewLike.setText(String.valueOf(count));
                    }
                } catch (JSONException e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener1 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(REQUEST_TAG, "Error: " + error.getMessage());
            }
        };
        hssClientSingleton.RequestApiPost(endpoint, jsonObject, responseListener1, errorListener1);
    }

    /**
     * Toggles the current user's like according to item.isLiked(): a not-liked item gets an edit
     * request storing a like record with user, content and type, and a liked item gets a remove
     * request for the same composite id. Local state changes only after the server answers with
     * result OK.
     */
    public void sendLike(final Content item, @NonNull String contentType, final ImageButton imageButtonLike, final TextView textViewLike) {
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        String endpoint;
        JSONObject jsonObject = new JSONObject();
        Response.Listener<JSONObject> responseListener;
        if (!item.isLiked()) {
            endpoint = String.valueOf("solution/object/edit/like/cachemode:Off");
            Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + endpoint);
            try {
                jsonObject.put("_id", UserSingleton.getInstance(this).getId() + item.getId());
                jsonObject.put("user_id", UserSingleton.getInstance(this).getId());
                jsonObject.put("content_id", item.getId());
                jsonObject.put("content_type", contentType);
                Log.d("Like json", jsonObject.toString());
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
                            Log.d(REQUEST_TAG, "API response: " + response.toString());
                            // Adjusts the counter by parsing its current text, so 12 becomes 13;
                            // the text must already hold an integer, such as the total written by
                            // getLikes.
                            int count = Integer.valueOf(textViewLike.getText().toString());
                            textViewLike.setText(String.valueOf(count + 1));
                            item.setLiked(true);
                            imageButtonLike.setImageResource(R.drawable.liked);
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", e.getMessage());
                    }
                }
            };
        } else {
            endpoint = String.valueOf("solution/object/remove/like/cachemode:Off");
            Log.d("Like requestUrl", hssClientSingleton.getUrlBaseApi() + endpoint);
            try {
                jsonObject.put("_id", UserSingleton.getInstance(this).getId() + item.getId());
                Log.d("Like json", jsonObject.toString());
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
                            Log.d(REQUEST_TAG, "API response: " + response.toString());
                            // Mirrors the like branch: 13 becomes 12, then the item and icon
                            // switch to not liked.
                            int count = Integer.valueOf(textViewLike.getText().toString());
                            textViewLike.setText(String.valueOf(count - 1));
                            item.setLiked(false);
                            imageButtonLike.setImageResource(R.drawable.like);
                        }
                    } catch (JSONException e) {
                        Log.e("ERROR", e.getMessage());
                    }
                }
            };
        }
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(REQUEST_TAG, "Error: " + error.getMessage());
            }
        };
        hssClientSingleton.RequestApiPost(endpoint, jsonObject, responseListener, errorListener);
    }
    /**
     * Opens CommentsActivity for one content item, passing its id as the contentId extra.
     */
    public void openComments(String contentId) {
        Intent intent = new Intent(this, CommentsActivity.class);
        intent.putExtra("contentId", contentId);
        startActivity(intent);
    }

}
