/*
 * Checks the news lists on several screens: all news newest first, the user's favourites filter,
 * and the home screen's two lists with their ver más link. It also checks how failed or empty
 * pages leave each screen. Expected counts and titles are read from the server through newest, so
 * the tests stay valid when other tests add news. Rows are built directly from the adapter, not
 * taken from laid-out children, so every row can be read even when it is off screen.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.ActualidadesActivity;
import com.welnevio.spobby.activities.EventosActivity;
import com.welnevio.spobby.activities.FavoritosActivity;
import com.welnevio.spobby.activities.HomeActivity;
import com.welnevio.spobby.activities.NoticiaActivity;
import com.welnevio.spobby.activities.ResultadosActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class NoticiasListasTest extends AppTestBase {

    /** Rows of the list once loaded, as the adapter draws them. */
    private static List<View> rows(Activity a, int listId) {
        AdapterView<?> list = a.findViewById(listId);
        // Waits for a non-empty adapter, so this helper must not be used on a list that is
        // expected to stay empty.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        List<View> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so each view belongs
            // to its own position.
            out.add(adapter.getView(i, null, list));
        }
        return out;
    }

    private static List<String> titles(List<View> rows) {
        List<String> out = new ArrayList<>();
        for (View r : rows) {
            out.add(((TextView) r.findViewById(R.id.titulo)).getText().toString());
        }
        return out;
    }

    private static void opensNews(Activity a, View row) {
        row.findViewById(R.id.item_noticia).performClick();
        Intent open = nextStarted(a);
        assertEquals(NoticiaActivity.class.getName(), open.getComponent().getClassName());
        // Only the id prefix is checked, since which id opens depends on the server data.
        assertTrue(open.getStringExtra("id").startsWith("n"));
    }

    /** Newest news item on the server, whatever other tests added. */
    private static JSONObject newest() throws Exception {
        // Asks for one row sorted by date, newest first: objects[0] is the newest news and totals
        // is the full count.
        return server("POST", API + "cms/content/search/noticias/cachemode:Off/page:1/pagerows:1/objectfields:list/",
                "{\"sorts\":{\"_date\":{\"order\":\"desc\"}}}").getJSONObject("data");
    }

    @Test
    public void actualidadesAndResultadosListAllNewsNewestFirst() throws Exception {
        JSONObject newest = newest();
        String first = newest.getJSONArray("objects").getJSONObject(0).getString("cont_name");
        ActualidadesActivity act = start(ActualidadesActivity.class, new Intent());
        List<View> rows = rows(act, R.id.list);
        // The screen's first page holds at most 15 rows: 20 news give 15 rows, 12 news give 12.
        assertEquals(Math.min(15, newest.getInt("totals")), rows.size());
        assertEquals(first, titles(rows).get(0));
        opensNews(act, rows.get(1));

        ResultadosActivity res = start(ResultadosActivity.class, new Intent().putExtra("keyboard", "derbi"));
        rows = rows(res, R.id.list);
        // The results list must hold every news on the server, so its size is compared with totals
        // and not capped at 15.
        assertEquals(newest.getInt("totals"), rows.size());
        assertEquals(first, titles(rows).get(0));
        opensNews(res, rows.get(0));
    }

    @Test
    public void favouritesNewsOnly() {
        login();
        FavoritosActivity a = start(FavoritosActivity.class, new Intent());
        List<View> rows = rows(a, R.id.list);
        assertTrue(titles(rows).contains("Crónica: empate a dos en el derbi"));
        // Two titles known from the data must be filtered out of this user's favourites.
        assertFalse(titles(rows).contains("Chile vuelve a la Copa Davis"));
        assertFalse(titles(rows).contains("Fotos de la afición en la final"));
        opensNews(a, rows.get(0));
    }

    @Test
    public void homeListsFavouritesAndLatestStripEndsInVerMas() throws Exception {
        login();
        HomeActivity a = start(HomeActivity.class, new Intent());
        List<View> favs = rows(a, R.id.list);
        assertTrue(titles(favs).contains("Crónica: empate a dos en el derbi"));
        assertFalse(titles(favs).contains("Chile vuelve a la Copa Davis"));
        opensNews(a, favs.get(0));

        List<View> latest = rows(a, R.id.list2);
        // The latest strip has 10 rows, and its last row carries the ver más link that opens
        // ActualidadesActivity.
        assertEquals(10, latest.size());
        assertEquals(newest().getJSONArray("objects").getJSONObject(0).getString("cont_name"), titles(latest).get(0));
        opensNews(a, latest.get(0));
        latest.get(9).findViewById(R.id.vermas_actualidades).performClick();
        assertEquals(ActualidadesActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        TextView titulo = a.findViewById(R.id.favoritos_titulo);
        Typeface extraBold = titulo.getTypeface();
        // setThinFonts must replace the title's typeface; assertNotSame compares the Typeface
        // instances.
        new CustomFonts(a).setThinFonts(new int[]{R.id.favoritos_titulo});
        assertNotSame(extraBold, titulo.getTypeface());
    }

    @Test
    public void homeHidesItsBarWhenTheLatestNewsOrAFavouritesPageFail() throws Exception {
        // A user without favourites sees all news: page 1 of 15 and more to page on.
        login(newUser(new JSONObject()).getString("user_email"));
        // Refusing any URL containing pagerows:10 makes the 10-row latest-news request fail.
        refuse("pagerows:10");
        HomeActivity a = start(HomeActivity.class, new Intent());
        ListView list = a.findViewById(R.id.list);
        // Waiting for row 14 means the full first page of 15 has arrived.
        row(a, 14);
        // The bar must hide even though the latest-news request failed.
        waitUntil(() -> !visible(a, R.id.menu_loading_bar));

        // At the list's end the scroll listener asks for page 2, which fails to connect: the bar
        // hides and the list is usable, and paging stops rather than asking again at each layout.
        offline();
        list.setSelection(14);
        // The main looper is idled in 20 ms steps so the scroll listener and its posted callbacks
        // run between checks.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return !visible(a, R.id.menu_loading_bar) && list.isEnabled();
        });
        // About half a second more of idling and sleeping gives a repeated page request time to
        // show up; a single Error log line in all means the failure was not retried at each
        // layout.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(1, ShadowLog.getLogsForTag("Error").size());
    }

    /** Page 2 fails (network cut, then a KO answer): the bar hides and the list is usable again. */
    private void failedPageLeavesListUsable(Activity a, Runnable page2) throws Exception {
        ListView list = a.findViewById(R.id.list);
        // Both failures go through the shared helper, on this activity's list and with the given
        // page-2 call.
        Runnable failedPage = () -> failedPageFreesTheList(a, list, page2);
        // The first page must be complete before the network is cut.
        waitUntil(() -> list.getAdapter().getCount() == 15);
        offline();
        failedPage.run();
        online();
        refuse("search/noticias");
        failedPage.run();
    }

    @Test
    public void favouritesAndActualidadesFailedPageLeavesListUsable() throws Exception {
        login(newUser(new JSONObject()).getString("user_email"));
        FavoritosActivity favoritos = start(FavoritosActivity.class, new Intent());
        failedPageLeavesListUsable(favoritos, () -> favoritos.mostrarNoticias(2, 15));
        refuse("");
        ActualidadesActivity actualidades = start(ActualidadesActivity.class, new Intent());
        failedPageLeavesListUsable(actualidades, () -> actualidades.mostrarNoticias(2, 15));
    }

    @Test
    public void emptyPagesForAUserWhoseFavouritesMatchNothing() throws Exception {
        JSONObject user = newUser(new JSONObject());
        // The new user's favourites are set on the server to one discipline and one country that
        // match no news, with no entities.
        server("POST", API + "users/accounts/update/" + user.getString("user_id"),
                "{\"rel_userdisciplinas\":[\"ciclismo\"],\"rel_userpaises\":[\"espana\"],\"rel_userentes\":[]}");
        login(user.getString("user_email"));

        FavoritosActivity favoritos = start(FavoritosActivity.class, new Intent());
        // With nothing to show, the favourites screen closes itself.
        waitUntil(favoritos::isFinishing);

        HomeActivity home = start(HomeActivity.class, new Intent());
        // Home stays open instead, showing an empty list and a toast.
        waitUntil(() -> "No hay noticias relacionadas".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((AdapterView<?>) home.findViewById(R.id.list)).getAdapter().getCount());

        EventosActivity eventos = start(EventosActivity.class, new Intent());
        TextView vacio = eventos.findViewById(R.id.cont_vacio);
        // Eventos shows its message in its own cont_vacio text view, not as a toast.
        waitUntil(() -> vacio.getVisibility() == View.VISIBLE);
        assertEquals("No se encontraron contenidos que coincidan con los filtros personalizados en favoritos",
                vacio.getText().toString());
    }
}
