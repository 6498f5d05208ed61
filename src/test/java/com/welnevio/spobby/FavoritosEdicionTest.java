/*
 * Walks the four favourites editors in order: disciplines, countries, COP entities, then other
 * entities. It checks that each screen stars the earlier choices and that the saved choices end up
 * on the server account. Each save starts the next screen, and that intent is started again here.
 * The last screen finishes instead. onboardedUser writes favourites through the API before logging
 * in, so the screens have earlier choices to show. row() asks the adapter for a new view on each
 * call, so the star state is read from the adapter's data and not from an old view.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.ModifCopEntidadesActivity;
import com.welnevio.spobby.activities.ModifOtherEntesActivity;
import com.welnevio.spobby.activities.ModificacionDisciplinasActivity;
import com.welnevio.spobby.activities.ModificacionPaisesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FavoritosEdicionTest extends AppTestBase {

    @Test
    public void editingFavouritesShowsEarlierChoicesAndSavesTheNewOnes() throws Exception {
        String email = onboardedUser();

        ModificacionDisciplinasActivity dis = start(ModificacionDisciplinasActivity.class, null);
        ListView list = loaded(dis);
        // Fútbol was set in onboardedUser, so it starts starred; Tenis does not.
        assertTrue(starred(list, "Fútbol"));
        assertFalse(starred(list, "Tenis"));
        tap(list, "Tenis");
        click(dis, R.id.boton_guardar_modificaciones);
        Intent next = waitStarted(dis);
        assertEquals(ModificacionPaisesActivity.class.getName(), next.getComponent().getClassName());

        ModificacionPaisesActivity paises = start(ModificacionPaisesActivity.class, next);
        list = loaded(paises);
        assertTrue(starred(list, "España"));
        tap(list, "Chile");
        click(paises, R.id.boton_guardar_modificaciones);
        next = waitStarted(paises);
        assertEquals(ModifCopEntidadesActivity.class.getName(), next.getComponent().getClassName());

        ModifCopEntidadesActivity cop = start(ModifCopEntidadesActivity.class, next);
        list = loaded(cop);
        assertTrue(starred(list, "Comité Olímpico Español"));
        // Only the Spanish committee is preset, and save is pressed without changes, so coe should
        // carry over.
        assertFalse(starred(list, "Comité Olímpico Argentino"));
        click(cop, R.id.boton_guardar_modificaciones);
        next = waitStarted(cop);
        assertEquals(ModifOtherEntesActivity.class.getName(), next.getComponent().getClassName());

        ModifOtherEntesActivity otros = start(ModifOtherEntesActivity.class, next);
        list = loaded(otros);
        assertEquals(2, list.getAdapter().getCount()); // only those of the chosen disciplines and countries
        assertTrue(starred(list, "Real Federación Española de Fútbol"));
        // Tapping a row toggles it: the Chilean tennis federation is added and rfef stays.
        tap(list, "Federación Chilena de Tenis");
        click(otros, R.id.boton_guardar_modificaciones);
        waitUntil(otros::isFinishing);

        JSONObject user = server("GET", API + "users/accounts/get/" + email + "/cachemode:Off", null)
                .getJSONObject("data");
        // The expected lists combine the preset and tapped choices: futbol plus tenis, espana plus
        // chile, and coe and rfef plus fct.
        assertEquals(Arrays.asList("futbol", "tenis"), ids(user, "rel_userdisciplinas"));
        assertEquals(Arrays.asList("chile", "espana"), ids(user, "rel_userpaises"));
        assertEquals(Arrays.asList("coe", "fct", "rfef"), ids(user, "rel_userentes"));
    }

    @Test
    public void unstarredCountryStaysUnstarredWhenRedrawnAndSaved() throws Exception {
        String email = onboardedUser();
        ModificacionDisciplinasActivity dis = start(ModificacionDisciplinasActivity.class, null);
        loaded(dis);
        click(dis, R.id.boton_guardar_modificaciones);
        ModificacionPaisesActivity paises = start(ModificacionPaisesActivity.class, waitStarted(dis));
        ListView list = loaded(paises);
        tap(list, "España");
        tap(list, "México");
        // Tapping a starred row unstars it, and the new view drawn by row() must show that.
        assertFalse(starred(list, "España"));
        click(paises, R.id.boton_guardar_modificaciones);
        waitStarted(paises);
        JSONObject user = server("GET", API + "users/accounts/get/" + email + "/cachemode:Off", null)
                .getJSONObject("data");
        // España was unstarred and México starred, so only mexico is saved.
        assertEquals(Arrays.asList("mexico"), ids(user, "rel_userpaises"));
    }

    @Test
    public void refusedListsLeaveTheScreensUsable() throws Exception {
        login();
        refuse("cms/content/search/");
        // All four screens are started without an intent while the content search is refused.
        Activity[] screens = {start(ModificacionDisciplinasActivity.class, null),
                start(ModificacionPaisesActivity.class, null), start(ModifCopEntidadesActivity.class, null),
                start(ModifOtherEntesActivity.class, null)};
        for (Activity a : screens) {
            // Each screen must close its modal after the refusal, or it would stay blocked.
            waitUntil(() -> !visible(a, R.id.custom_modal));
        }
        // Only the latest toast can be read, so this shows that at least one screen reported the
        // refusal.
        assertEquals("Rechazado", ShadowToast.getTextOfLatestToast());
    }

    /** A fresh user with favourites chosen at sign-up, logged in through the login screen. */
    private static String onboardedUser() throws Exception {
        JSONObject user = newUser(new JSONObject());
        String email = user.getString("user_email");
        // The favourites go onto the account by its user_id before login, so the screens load them
        // as earlier choices.
        server("POST", API + "users/accounts/update/" + user.getString("user_id"), new JSONObject()
                .put("rel_userdisciplinas", new JSONArray().put("futbol"))
                .put("rel_userpaises", new JSONArray().put("espana"))
                .put("rel_userentes", new JSONArray().put("coe").put("rfef")).toString());
        login(email);
        return email;
    }

    private static ListView loaded(Activity a) {
        ListView list = a.findViewById(R.id.ListView1);
        // Both conditions are needed: the adapter exists once the list data has arrived, and the
        // modal hides once loading has ended.
        waitUntil(() -> list.getAdapter() != null && !visible(a, R.id.custom_modal));
        return list;
    }

    /** The row as the list draws it. */
    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row from its current data, so the
            // checks below see the model and not a stale view.
            View row = adapter.getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.texto)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean starred(ListView list, String name) {
        ImageView star = row(list, name).findViewById(R.id.estrellita);
        // A row counts as starred only when its star image was made from the favoritos_on
        // drawable.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.favoritos_on;
    }

    private static void tap(ListView list, String name) {
        row(list, name).performClick();
    }
}
