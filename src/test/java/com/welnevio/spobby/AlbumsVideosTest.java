/*
 * Drives the albums and videos tabs of the home screen under Robolectric against the content
 * server, checking the lists, the photo slider, the full-screen viewer and video playback. Each
 * test logs in and opens a tab with drawnTab, finds rows by content id with row, and reads the
 * list order through titles. Waits go through waitUntil, and drawn advances the main looper one 20
 * ms frame and lets the pager step its scroll, which a slide change needs before its index label
 * updates.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welnevio.player.DemoPlayer;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.VideosActivity;
import com.welnevio.spobby.activities.VisualizadorActivity;
import com.welnevio.spobby.fragments.ImagenesFragment;
import com.welnevio.spobby.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Albums tab with its photo slider, one photo full screen, and the videos. */
public class AlbumsVideosTest extends AppTestBase {

    @Test
    public void albumsTabListsAlbumsAndSlidesAnAlbumsPhotos() {
        HomexActivity home = start(HomexActivity.class, login());
        // Tab index 2 holds the albums fragment, and drawnTab returns only once that fragment's
        // list has at least one row.
        ListView list = drawnTab(home, 2, ImagenesFragment.class);
        View pane = fragment(home, ImagenesFragment.class).getView();
        // Albums of the user's favourites that have photos, newest first (al06 has none).
        assertEquals("Baloncesto de cantera|La final en imágenes|Entrenamiento abierto", titles(list));
        // al02's row, reused for the user's own al01, offers the edit again.
        View reused = list.getAdapter().getView(2, row(list, "al02"), list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.boton_edit).getVisibility());
        // The tab opens on the first listed album.
        assertEquals("Baloncesto de cantera", text(pane, R.id.nombre_imagen));
        assertEquals("1/3", text(pane, R.id.indice));

        row(list, "al01").findViewById(R.id.item_album).performClick();
        assertEquals("Entrenamiento abierto", text(pane, R.id.nombre_imagen));
        assertEquals("Galería: entrenamiento abierto", text(pane, R.id.descripcion_imagen));
        ViewPager slides = pane.findViewById(R.id.pager);
        // The album has three photos, so there are three slides and the index reads n/3.
        assertEquals(3, slides.getAdapter().getCount());
        assertEquals("1/3", text(pane, R.id.indice));
        pane.findViewById(R.id.next).performClick();
        // The pager scrolls smoothly, so the index is read only after drawn has let frames pass.
        // Next moves from slide 0 to slide 1, which shows 2/3.
        waitUntil(() -> drawn(slides) && "2/3".equals(text(pane, R.id.indice)));
        assertEquals(1, slides.getCurrentItem());
        // Previous is clicked twice from slide 1: the first click reaches 0, and the pager ends on
        // slide 0, not below it.
        pane.findViewById(R.id.previous).performClick();
        pane.findViewById(R.id.previous).performClick();
        waitUntil(() -> drawn(slides) && "1/3".equals(text(pane, R.id.indice)));
        assertEquals(0, slides.getCurrentItem());
    }

    @Test
    public void albumsPageWithoutPhotosOrFailingFreesTheList() throws Exception {
        HomexActivity home = start(HomexActivity.class, login());
        ListView list = drawnTab(home, 2, ImagenesFragment.class);
        ImagenesFragment albums = fragment(home, ImagenesFragment.class);
        // A page holding only al06, which has no photos; then pages the network and the server fail.
        failedPageFreesTheList(home, list, () -> albums.mostrarAlbumes(null, 1, 1));
        // offline and refuse last until online runs, so the next page requests fail first at the
        // connection and then on the server's KO answer; online also runs after every test.
        offline();
        failedPageFreesTheList(home, list, () -> albums.mostrarAlbumes(null, 2, 10));
        online();
        // refuse matches any path that contains this part, so only the album search gets the KO
        // answer.
        refuse("search/imagenes");
        failedPageFreesTheList(home, list, () -> albums.mostrarAlbumes(null, 2, 10));
    }

    @Test
    public void photoOpensFullScreen() throws Exception {
        HomexActivity home = start(HomexActivity.class, login());
        row(drawnTab(home, 2, ImagenesFragment.class), "al02").findViewById(R.id.item_album).performClick();
        // The one-slot array lets the lambda hand back the fragment it found, because captured
        // locals must be effectively final.
        final ImageSlidePageFragment[] first = new ImageSlidePageFragment[1];
        waitUntil(() -> {
            frames();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Page 0 is the album's first photo. The search repeats until that page's fragment
                // exists and has a view, which happens only after the frames advanced here let the
                // pager lay it out.
                if (f instanceof ImageSlidePageFragment && ((ImageSlidePageFragment) f).getPageNumber() == 0) {
                    first[0] = (ImageSlidePageFragment) f;
                }
            }
            return first[0] != null && first[0].getView() != null;
        });
        // Maximize starts VisualizadorActivity with the photo's name in nombreImg; for al02 the
        // first photo is al02-f1.
        first[0].getView().findViewById(R.id.maximize).performClick();
        Intent full = nextStarted(home);
        assertEquals(VisualizadorActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("al02-f1", full.getStringExtra("nombreImg"));

        // Robolectric records started activities but does not launch them, so the recorded intent
        // is started here by hand.
        VisualizadorActivity viewer = start(VisualizadorActivity.class, full);
        TouchImageView image = viewer.findViewById(R.id.visualizador);
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        // A bitmap 32 pixels wide shows that the downloaded image was decoded and set on the view.
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Offline, the viewer retries in a new one that takes its place.
        offline();
        // Copying full keeps its other extras and changes only the photo, to al02-f2.
        VisualizadorActivity failing = start(VisualizadorActivity.class, new Intent(full).putExtra("nombreImg", "al02-f2"));
        // waitStarted returns once the failed load has started the new viewer, and by then the
        // failing viewer must be finishing.
        assertEquals(VisualizadorActivity.class.getName(), waitStarted(failing).getComponent().getClassName());
        assertTrue(failing.isFinishing());
    }

    @Test
    public void videosTabPlaysARowAndVideosScreenListsTheSame() {
        Intent homeIntent = login();
        HomexActivity home = start(HomexActivity.class, homeIntent);
        ListView list = drawnTab(home, 1, VideosFragment.class);
        assertEquals("Entrevista post partido|Mejores jugadas de baloncesto|Goles de la jornada", titles(list));

        // ShadowMediaPlayer prepares only sources it has info for; here the duration is 600000 ms
        // and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(API + "cdn/media/get/videos2/video/clip-vi02.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        row(list, "vi02").findViewById(R.id.item_video).performClick();
        // The first video tap creates the activity's player.
        assertNotNull(home.videoPlayer);
        waitUntil(() -> home.videoPlayer.getPlayerControl().isPlaying());
        assertEquals("Mejores jugadas de baloncesto",
                text(fragment(home, VideosFragment.class).getView(), R.id.video_titulo));
        // Another row plays in the same player; leaving the tab pauses it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(API + "cdn/media/get/videos2/video/clip-vi03.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // The player is kept so the next assertion can check that the second tap reuses it rather
        // than creating another.
        DemoPlayer player = home.videoPlayer;
        row(list, "vi03").findViewById(R.id.item_video).performClick();
        assertSame(player, home.videoPlayer);
        waitUntil(() -> player.getPlayerControl().isPlaying());
        assertEquals("Entrevista post partido", text(fragment(home, VideosFragment.class).getView(), R.id.video_titulo));
        ViewPager tabs = home.findViewById(R.id.viewpager);
        // Moving to tab 0 leaves the videos tab. The wait keeps drawing the pager so that the page
        // change completes and playback stops.
        tabs.setCurrentItem(0);
        waitUntil(() -> drawn(tabs) && !player.getPlayerControl().isPlaying());

        // VideosActivity started with no intent must list the same videos in the same order.
        VideosActivity videos = start(VideosActivity.class, null);
        ListView same = fragment(videos, VideosFragment.class).getView().findViewById(R.id.list);
        waitUntil(() -> same.getAdapter().getCount() == 3);
        assertEquals(titles(list), titles(same));
    }

    private static void frames() {
        // Advancing the clock 20 ms runs the posted UI work that falls due, such as layout and
        // delayed runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A frame passes and the pager draws it, moving its slide on. */
    private static boolean drawn(ViewPager pager) {
        frames();
        // computeScroll steps the pager's scroller. drawn always returns true so that it can go
        // before the real condition in an && chain.
        pager.computeScroll();
        return true;
    }

    private static String titles(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are joined with | in adapter order, so three rows give A|B|C.
            s.append(i > 0 ? "|" : "").append(((Content) list.getAdapter().getItem(i)).getTitulo());
        }
        return s.toString();
    }

    private static <F extends Fragment> F fragment(FragmentActivity a, Class<F> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists counts, which skips a fragment the manager holds
            // whose view is not created.
            if (c.isInstance(f) && f.getView() != null) {
                return c.cast(f);
            }
        }
        // Returns null when no such fragment is shown; callers use the result only after a wait
        // has found it.
        return null;
    }

    private static ListView drawnTab(HomexActivity home, int index, Class<? extends Fragment> c) {
        ViewPager tabs = home.findViewById(R.id.viewpager);
        tabs.setCurrentItem(index);
        waitUntil(() -> {
            drawn(tabs);
            Fragment f = fragment(home, c);
            // The fragment is looked up again on every pass because the pager may not have created
            // it yet. The tab counts as loaded once its adapter has any row.
            return f != null && ((ListView) f.getView().findViewById(R.id.list)).getAdapter().getCount() > 0;
        });
        return fragment(home, c).getView().findViewById(R.id.list);
    }

    private static View row(ListView list, String id) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((Content) a.getItem(i)).getId().equals(id)) {
                // setSelection brings the row into view and the frame lays it out, so getChildAt
                // at the offset from the first visible position returns it. For example, row 5
                // with first visible position 3 is child 2.
                list.setSelection(i);
                frames();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + id);
    }
}
