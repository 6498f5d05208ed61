/*
 * Exercises the audio and image gallery screens: audio playback and its controls, tab switches
 * between the media screens, and how a failed later page leaves each list usable. Before each
 * test, every audio URL the screens may ask for is registered with the media player shadow, so a
 * prepared player has a known duration and starts at once. The shared helper opensAndFinishes
 * checks that a tab starts the expected screen and that the current one closes. Because the
 * current screen closes, each test starts a fresh screen before checking a second tab.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.AudiosActivity;
import com.welnevio.spobby.activities.ImagenesActivity;
import com.welnevio.spobby.activities.VideosActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class GaleriaTest extends AppTestBase {

    /**
     * Prefix of every audio URL the tests expect; both the registration loop and the data-source
     * assertions append a file name to it, so all of them must change together.
     */
    private static final String AUDIO = API + "cdn/media/get/audios2/audio/pista-";

    @Before
    public void audioFiles() {
        // Registers au01 to au04, each 2000 ms long with no preparation delay; the tracks asserted
        // below all come from this set.
        for (int i = 1; i <= 4; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + "au0" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    /**
     * Meant for tabs that start another activity and finish the current one; after the call the
     * given activity is finishing and cannot be used for another tab.
     */
    private static void opensAndFinishes(Activity a, int tab, Class<?> target) {
        click(a, tab);
        assertEquals(target.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void audioRowPlaysWithControlsAndTabsOpenTheOthers() {
        login();
        AudiosActivity a = start(AudiosActivity.class, new Intent());
        ListView list = a.findViewById(R.id.list);
        // Row 0 is expected to play au03, not au01, so list order differs from file numbering; the
        // next and previous checks below rely on that order.
        list.performItemClick(row(a, 0), 0, 0);
        // Playback starts only once the player is prepared, so the test waits instead of asserting
        // right after the click.
        waitUntil(() -> a.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(AUDIO + "au03.mp3"), shadowOf(a.mediaPlayer).getDataSource());
        assertEquals("Himno del equipo", text(a, R.id.nombre_audio));
        assertEquals("Audio: himno del equipo", text(a, R.id.descripcion_audio));
        assertTrue(visible(a, R.id.audio_controllers));
        assertTrue(visible(a, R.id.pause));

        // Pause swaps the pause button for play, and stop halts playback and also resets the
        // position to 0.
        click(a, R.id.pause);
        assertFalse(a.mediaPlayer.isPlaying());
        assertTrue(visible(a, R.id.play));
        click(a, R.id.play);
        assertTrue(a.mediaPlayer.isPlaying());
        click(a, R.id.stop);
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(0, a.mediaPlayer.getCurrentPosition());

        // Next moves from au03 to au01 and previous goes back to the first row's track; each step
        // waits for the new track to be prepared.
        click(a, R.id.next);
        waitUntil(() -> a.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(AUDIO + "au01.mp3"), shadowOf(a.mediaPlayer).getDataSource());
        assertEquals("Crónica radiofónica del derbi", text(a, R.id.nombre_audio));
        click(a, R.id.previous);
        waitUntil(() -> a.mediaPlayer.isPlaying());
        assertEquals("Himno del equipo", text(a, R.id.nombre_audio));

        opensAndFinishes(a, R.id.opcion_imagenes, ImagenesActivity.class);
        // The first screen is already finishing after the images tab, so a new AudiosActivity is
        // started to check the videos tab.
        opensAndFinishes(start(AudiosActivity.class, new Intent()), R.id.opcion_videos, VideosActivity.class);
    }

    @Test
    public void failedAudioPageHidesTheBarAndFreesTheList() throws Exception {
        login();
        AudiosActivity a = start(AudiosActivity.class, new Intent());
        // Fetching row 0 first lets page 1 load before the network is cut, so only the page 2
        // request meets the failure.
        row(a, 0);
        offline();
        // Page 2 of 15 rows is asked for twice: once with no network, then with the audio search
        // refused, which covers both failure paths.
        failedPageFreesTheList(a, a.findViewById(R.id.list), () -> a.mostrarAudios(2, 15));
        online();
        refuse("search/audios");
        failedPageFreesTheList(a, a.findViewById(R.id.list), () -> a.mostrarAudios(2, 15));
    }

    @Test
    public void failedAlbumPageHidesTheBarAndFreesTheList() throws Exception {
        login();
        ImagenesActivity a = start(ImagenesActivity.class, new Intent());
        row(a, 0);
        // Same two failures as in the audio test, here on the album list and its image search.
        offline();
        failedPageFreesTheList(a, a.findViewById(R.id.list), () -> a.mostrarAlbumes(null, 2, 15));
        online();
        refuse("search/imagenes");
        failedPageFreesTheList(a, a.findViewById(R.id.list), () -> a.mostrarAlbumes(null, 2, 15));
    }

    @Test
    public void galleryShowsFirstAlbumAndRowTapShowsThatAlbum() throws Exception {
        login();
        ImagenesActivity a = start(ImagenesActivity.class, new Intent());
        ViewPager pager = a.findViewById(R.id.pager);
        View first = row(a, 0);
        String firstTitle = ((TextView) first.findViewById(R.id.titulo)).getText().toString();
        // The pager gets its adapter once the first album's photos have loaded, so the title and
        // count checks wait for it.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(firstTitle, text(a, R.id.nombre_imagen));
        // The expected photo count is read from the same server the app uses, through album 0's
        // content, so the check holds whatever photos that album has.
        int photos = server("GET", API + "cms/content/get/imagenes/" + a.albumesList.get(0).getId(), null)
                .getJSONObject("data").getJSONArray("imag_imagenes").length();
        assertEquals(photos, pager.getAdapter().getCount());
        // The index label counts from 1: with 5 photos it reads 1/5 while the pager item is 0.
        assertEquals("1/" + photos, text(a, R.id.indice));
        click(a, R.id.next);
        assertEquals(1, pager.getCurrentItem());

        View second = row(a, 1);
        // Tapping another album replaces the pager contents and returns the pager to item 0, even
        // though item 1 was showing.
        second.findViewById(R.id.item_album).performClick();
        assertEquals(((TextView) second.findViewById(R.id.titulo)).getText().toString(), text(a, R.id.nombre_imagen));
        assertEquals(0, pager.getCurrentItem());

        opensAndFinishes(a, R.id.opcion_audios, AudiosActivity.class);
        opensAndFinishes(start(ImagenesActivity.class, new Intent()), R.id.opcion_videos, VideosActivity.class);
    }
}
