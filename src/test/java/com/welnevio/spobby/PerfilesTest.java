/*
 * Tests the profile screens against the test server's data. titles reads a list's row titles once
 * its first answer has arrived. The tests cover which profiles each list keeps, a profile's
 * details, links and news tab, and a profile with no Instagram or news. Others switch the network
 * off and on with offline, online and refuse, and check that a failed or repeated request leaves
 * the loading bar hidden and the list usable. Profile pf01 is "Lucía Martín" and pf02 is "Carlos
 * Ruiz" throughout.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.NoticiaActivity;
import com.welnevio.spobby.activities.PerfilActivity;
import com.welnevio.spobby.activities.PerfilesActivity;
import com.welnevio.spobby.activities.PerfilesCopActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PerfilesTest extends AppTestBase {

    /**
     * The loop bound is read once the adapter is non-empty, so only the rows loaded at that moment
     * are listed. Pages that arrive later are not.
     */
    private static List<String> titles(Activity a) {
        ListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(text(row(a, i), R.id.titulo));
        }
        return out;
    }

    @Test
    public void profileListsOpenTheProfile() {
        login();
        PerfilesActivity otros = start(PerfilesActivity.class, new Intent());
        // profiles outside the committee that share a favourite: pf05 (tennis) and pf06 (cycling) are left out
        assertEquals(Arrays.asList("Diego Pérez"), titles(otros));
        // The title is read through the decor view, and its text must come from the string
        // resource for this screen.
        assertEquals(otros.getString(R.string.title_perfiles), text(otros.getWindow().getDecorView(), R.id.perfiles_titulo));

        PerfilesCopActivity cop = start(PerfilesCopActivity.class, new Intent());
        // committee profiles that share a favourite: pf03 (athletics, Mexico) is left out
        assertEquals(Arrays.asList("Carlos Ruiz", "Lucía Martín"), titles(cop));
        assertEquals(cop.getString(R.string.title_cop_perfiles), text(cop.getWindow().getDecorView(), R.id.perfiles_titulo));

        // Row 1 of the committee list is "Lucía Martín", so the click must open PerfilActivity
        // with id pf01.
        row(cop, 1).findViewById(R.id.item_perfil).performClick();
        Intent open = nextStarted(cop);
        assertEquals(PerfilActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pf01", open.getStringExtra("id"));
    }

    @Test
    public void profileShowsDetailsLinksAndNews() {
        login();
        PerfilActivity a = start(PerfilActivity.class, new Intent().putExtra("id", "pf01"));
        TextView nombre = a.findViewById(R.id.textView_nombre);
        ImageView avatar = a.findViewById(R.id.img_avatar_perfil);
        ImageView fondo = a.findViewById(R.id.img_fondo_perfil);
        // The profile loads in the background, so the name is polled rather than read once.
        waitUntil(() -> "Lucía Martín".equals(nombre.getText().toString()));
        // the defaults give way to the pictures the server sends
        waitUntil(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_default
                && shadowOf(fondo.getDrawable()).getCreatedFromResId() != R.drawable.background_perfil);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        WebView bio = a.findViewById(R.id.webview_biografia);
        // The biography goes into the WebView through loadDataWithBaseURL, so the data passed
        // there is what is searched.
        assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Biografía de Lucía Martín."));

        assertTrue(visible(a, R.id.icono_instagram));
        click(a, R.id.icono_facebook);
        Intent link = nextStarted(a);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The expected address keeps the accented letter as it is, so percent-encoding it would
        // fail this check.
        assertEquals("https://www.facebook.com/lucía", link.getDataString());

        click(a, R.id.opcion_noticias);
        ListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertTrue(visible(a, R.id.list));
        assertEquals("Entrevista con la capitana del equipo", text(row(a, 0), R.id.titulo));
        // Tapping the first news row must open NoticiaActivity for n14, the story titled above.
        row(a, 0).findViewById(R.id.item_noticia).performClick();
        Intent noticia = nextStarted(a);
        assertEquals(NoticiaActivity.class.getName(), noticia.getComponent().getClassName());
        assertEquals("n14", noticia.getStringExtra("id"));
    }

    @Test
    public void profileWithoutInstagramOrNewsSaysSo() {
        login();
        // pf02 has a Twitter link but no Instagram, and its news tab shows a message instead of
        // rows.
        PerfilActivity a = start(PerfilActivity.class, new Intent().putExtra("id", "pf02"));
        TextView nombre = a.findViewById(R.id.textView_nombre);
        waitUntil(() -> "Carlos Ruiz".equals(nombre.getText().toString()));
        assertTrue(visible(a, R.id.icono_twitter));
        assertFalse(visible(a, R.id.icono_instagram));

        click(a, R.id.opcion_noticias);
        TextView mensaje = a.findViewById(R.id.texto_mensaje);
        waitUntil(() -> mensaje.getVisibility() == View.VISIBLE);
        assertEquals("No hay noticias relacionadas a éste perfil", mensaje.getText().toString());
    }

    @Test
    public void failedProfilesPageFreesTheList() throws Exception {
        login();
        PerfilesActivity otros = start(PerfilesActivity.class, new Intent());
        PerfilesCopActivity cop = start(PerfilesCopActivity.class, new Intent());
        // Both lists are read first, so each holds its first page before the network goes away.
        row(otros, 0);
        row(cop, 0);
        offline();
        // Each screen is asked for more profiles with the arguments 2 and 15 while offline. The
        // shared check then expects the list to be free for another request.
        failedPageFreesTheList(otros, otros.findViewById(R.id.list), () -> otros.mostrarPerfiles(2, 15));
        failedPageFreesTheList(cop, cop.findViewById(R.id.list), () -> cop.mostrarPerfiles(2, 15));
    }

    @Test
    public void refusedProfileHidesTheLoadingBar() throws Exception {
        login();
        // With the profiles request refused, the loading bar shown at start must still end up
        // hidden.
        refuse("content/get/perfiles");
        PerfilActivity a = start(PerfilActivity.class, new Intent().putExtra("id", "pf01"));
        waitUntil(() -> !visible(a, R.id.menu_loading_bar));
    }

    @Test
    public void failedNewsPageFreesTheListAndCanBeAskedAgain() throws Exception {
        login();
        PerfilActivity a = start(PerfilActivity.class, new Intent().putExtra("id", "pf01"));
        TextView nombre = a.findViewById(R.id.textView_nombre);
        waitUntil(() -> "Lucía Martín".equals(nombre.getText().toString()));
        ListView list = a.findViewById(R.id.list);
        offline();
        // A news request made offline must fail, hide the bar and still leave the tab able to ask
        // again. The online tap below proves it.
        click(a, R.id.opcion_noticias);
        waitUntil(() -> !visible(a, R.id.menu_loading_bar));
        online();
        click(a, R.id.opcion_noticias);
        waitUntil(() -> list.getAdapter().getCount() > 0);

        offline();
        // The request for a later page fails after page 1 has loaded.
        failedPageFreesTheList(a, list, () -> a.mostrarNoticias(2, 15));
        // The tab then shows the news it has, without asking for page 1 again.
        online();
        int shown = list.getAdapter().getCount();
        click(a, R.id.opcion_noticias);
        Thread.sleep(1000); // time for an answer to arrive
        // idle runs the callbacks already posted to the main looper, so any answer that came
        // within the second is applied before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, list.getAdapter().getCount());
    }

    @Test
    public void newsTabTappedTwiceLoadsThePageOnce() throws Exception {
        login();
        PerfilActivity a = start(PerfilActivity.class, new Intent().putExtra("id", "pf01"));
        TextView nombre = a.findViewById(R.id.textView_nombre);
        waitUntil(() -> "Lucía Martín".equals(nombre.getText().toString()));
        ListView list = a.findViewById(R.id.list);
        // Both taps happen before any answer comes back, so a guard must stop the second from
        // starting a second load.
        a.findViewById(R.id.opcion_noticias).performClick();
        a.findViewById(R.id.opcion_noticias).performClick();
        waitUntil(() -> list.getAdapter().getCount() > 0 && !visible(a, R.id.menu_loading_bar));
        Thread.sleep(1000); // time for a second answer to arrive
        waitUntil(() -> true);
        // One page of pf01's news is 3 rows. A second load would change this count.
        assertEquals(3, list.getAdapter().getCount());
    }
}
