/*
 * Covers the home screen's news feed, its banner strips and a single news item. The feed test
 * scrolls the list to trigger paging, then opens a row. The banner test sizes the strip from the
 * display width and follows a tapped banner to the external page. It then checks the strip on a
 * news screen, and checks that destroying both screens ends their timer threads. The error tests
 * cut the network or refuse a search and check that the loading overlay and the list locks are
 * released. Private helpers find fragments by type, banner pages by their page argument, and live
 * timer threads by name.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.NoticiaActivity;
import com.welnevio.spobby.activities.PaginaExternaActivity;
import com.welnevio.spobby.fragments.ActualidadesFragment;
import com.welnevio.spobby.fragments.FavoritosFragment;
import com.welnevio.spobby.fragments.HomeBannerSlidePageFragment;
import com.welnevio.spobby.fragments.NotiBannerSlidePageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Home news feed, banners and one news item. */
public class HomeNewsTest extends AppTestBase {

    @Test
    public void feedShowsFilteredNewsPagesOnScrollAndOpensRow() {
        HomexActivity home = start(HomexActivity.class, login());
        ListView list = fragment(home, FavoritosFragment.class).getView().findViewById(R.id.list);
        // Page 1 holds 10 news; the test also waits for child views, so the first row is laid out
        // before its text is read.
        waitUntil(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
        // Newest first; n22 (fútbol, España) leads, fan news is left out.
        assertEquals("Crónica: empate a dos en el derbi", text(list.getChildAt(0), R.id.titulo));
        assertEquals("10/03/2025", text(list.getChildAt(0), R.id.fecha_publicacion));

        // 15 news match the user: the end of page 1 asks for page 2.
        list.setSelection(9);
        // The main looper is idled in 20 ms steps so the scroll listener and the posted page-2
        // load can run; the 10 first rows plus 5 more give the 15 the wait expects.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter().getCount() == 15;
        });

        // The list goes back to the top so that row 0 is the first child again before it is
        // clicked.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.getChildAt(0).findViewById(R.id.item_noticia).performClick();
        Intent open = nextStarted(home);
        assertEquals(NoticiaActivity.class.getName(), open.getComponent().getClassName());
        // The intent carries only the news id, here n22 for the first row.
        assertEquals("n22", open.getStringExtra("id"));
    }

    @Test
    public void bannerStripIsSizedAndTapOpensItsLinkFromHomeAndFromNews() {
        // Timer threads already alive before the test, so the final check ignores those left by
        // other tests.
        Set<Thread> before = timers();
        // The banner answer is handled before the first layout: the strip takes the display width.
        ActivityController<HomexActivity> controller = Robolectric.buildActivity(HomexActivity.class, login());
        // The lifecycle is driven by hand and stops short of visible, so the size checks run
        // before any layout; the controller is kept for the teardown at the end.
        HomexActivity home = controller.create().start().resume().get();
        ViewPager strip = home.findViewById(R.id.bannerPager);
        waitUntil(() -> strip.getAdapter() != null);
        int width = home.getResources().getDisplayMetrics().widthPixels;
        // The height is the display width times 0.17, rounded up: a 480-pixel width gives 81.6, so
        // 82.
        assertEquals((int) Math.ceil(width * 0.17), strip.getLayoutParams().height);
        // The URL of banner image 0, read from BannersSingleton, must carry the same width.
        assertTrue(BannersSingleton.getInstance().getHomeImgUrl(0).contains("/w" + width + ":cparp100x17/"));
        // Only now is the activity made visible, so the banner pages can be created and laid out.
        controller.visible();
        // Premium banners only, newest first: an04, an02, an01.
        waitUntil(() -> strip.getAdapter().getCount() == 3 && page(home, HomeBannerSlidePageFragment.class, 0) != null);
        // Page 0 is the newest premium banner; clicking its thumbnail starts PaginaExternaActivity
        // with the banner's link as an extra.
        page(home, HomeBannerSlidePageFragment.class, 0).getView().findViewById(R.id.thumbnail2).performClick();
        Intent external = nextStarted(home);
        assertEquals(PaginaExternaActivity.class.getName(), external.getComponent().getClassName());
        assertEquals("http://entradas.example/final", external.getStringExtra("link"));
        // Starting the external page with that same intent shows that the link is what its WebView
        // loads.
        PaginaExternaActivity web = start(PaginaExternaActivity.class, external);
        assertEquals("http://entradas.example/final",
                shadowOf((WebView) web.findViewById(R.id.webViewEnlaceExterno)).getLastLoadedUrl());

        // n03 (fútbol; COE, RFEF): banners of its discipline or entities, newest first: an03, an01.
        ActivityController<NoticiaActivity> newsController =
                Robolectric.buildActivity(NoticiaActivity.class, new Intent().putExtra("id", "n03")).setup();
        // setup runs the whole lifecycle up to visible, so the news strip's pages can be laid out
        // right away.
        NoticiaActivity news = newsController.get();
        ViewPager newsStrip = news.findViewById(R.id.pager);
        // Page 1 is the older of the two matching banners, and its link is the one checked after
        // the tap.
        waitUntil(() -> newsStrip.getAdapter() != null && newsStrip.getAdapter().getCount() == 2
                && page(news, NotiBannerSlidePageFragment.class, 1) != null);
        page(news, NotiBannerSlidePageFragment.class, 1).getView().findViewById(R.id.thumbnail2).performClick();
        assertEquals("http://tienda.example/botas", nextStarted(news).getStringExtra("link"));

        // Reloading the news replaces its strip; leaving both screens stops their strips' timers.
        PagerAdapter first = newsStrip.getAdapter();
        // Calling mostrarNoticia again must set a new adapter; the wait compares it by reference
        // with the one saved before.
        news.mostrarNoticia();
        waitUntil(() -> newsStrip.getAdapter() != first);
        controller.pause().stop().destroy();
        newsController.pause().stop().destroy();
        // The check passes once every remaining Timer- thread was already alive when the test
        // began.
        waitUntil(() -> before.containsAll(timers()));
    }

    @Test
    public void newsHidesItsModalWhenItCannotLoad() throws Exception {
        login();
        offline();
        NoticiaActivity news = start(NoticiaActivity.class, new Intent().putExtra("id", "n03"));
        // The same news is opened normally and as if from a push; offline, both overlays must hide
        // even though the load fails.
        NoticiaActivity pushed = start(NoticiaActivity.class, new Intent().putExtra("id", "n03").putExtra("from_push", true));
        waitUntil(() -> !visible(news, R.id.custom_modal) && !visible(pushed, R.id.custom_modal));
    }

    @Test
    public void newsItemShowsItsContent() {
        login();
        NoticiaActivity news = start(NoticiaActivity.class, new Intent().putExtra("id", "n03"));
        ImageView image = news.findViewById(R.id.imgCabecera);
        // The wait covers both the title and the header image, which arrive separately.
        waitUntil(() -> "El fútbol olímpico ya tiene calendario".equals(text(news, R.id.noticiaTitulo))
                && image.getDrawable() != null);
        assertEquals("Resumen: el fútbol olímpico ya tiene calendario.", text(news, R.id.noticiaSubtitulo));
        assertEquals("Fútbol", text(news, R.id.tag_noticia));
        assertEquals("09/01/2025", text(news, R.id.fecha_publicacion));
        assertEquals(View.GONE, news.findViewById(R.id.custom_modal).getVisibility());
        // The body is checked in the HTML given to loadDataWithBaseURL, read back from the WebView
        // shadow.
        String html = shadowOf((WebView) news.findViewById(R.id.webViewNoticias)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<p>Texto completo de la noticia n03.</p>"));
    }

    @Test
    public void failedFeedPageHidesTheBarAndFreesTheList() throws Exception {
        HomexActivity home = start(HomexActivity.class, login());
        ListView feed = tab(home, 0, FavoritosFragment.class);
        FavoritosFragment favoritos = fragment(home, FavoritosFragment.class);
        // A second news list fragment is added by hand, so both feeds can be made to fail inside
        // one activity.
        ActualidadesFragment actualidades = ActualidadesFragment.newInstance(1);
        home.getSupportFragmentManager().beginTransaction().add(actualidades, "actualidades").commitNow();
        ListView news = actualidades.getView().findViewById(R.id.list);
        // Waits for the added fragment's first page and for the home screen's videos, so no
        // earlier load is still pending when the network is cut.
        waitUntil(() -> news.getAdapter().getCount() == 10 && home.getVideosLoaded());
        offline();
        failedPageFreesTheList(home, feed, () -> favoritos.mostrarNoticias(2, 10));
        failedPageFreesTheList(home, news, () -> actualidades.mostrarNoticias(2, 10));
        // the error arrives after the tab is gone
        feed.setEnabled(false);
        // The request goes out while the fragment is still attached; it is removed right after,
        // and the failure must still re-enable the list, as the wait on isEnabled shows.
        favoritos.mostrarNoticias(2, 10);
        home.getSupportFragmentManager().beginTransaction().remove(favoritos).commitNow();
        waitUntil(feed::isEnabled);
        online();
        // Back online, a refused news search gives the second failure path; only the added
        // fragment is tried, because the other one is gone.
        refuse("search/noticias");
        failedPageFreesTheList(home, news, () -> actualidades.mostrarNoticias(2, 10));
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test if there is none.
     */
    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** The live banner timer threads. */
    private static Set<Thread> timers() {
        // Threads are matched by their name prefix, which java.util.Timer gives its threads by
        // default, so every Timer in the process counts.
        Set<Thread> out = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                out.add(t);
            }
        }
        return out;
    }

    private static Fragment page(FragmentActivity a, Class<? extends Fragment> c, int n) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Pages are told apart by their page argument; a fragment matches only once its view
            // exists, so callers wait for a non-null result before clicking.
            if (c.isInstance(f) && f.getView() != null && f.getArguments().getInt("page") == n) {
                return f;
            }
        }
        // Returns null instead of failing, so the helper can serve as a wait condition.
        return null;
    }
}
