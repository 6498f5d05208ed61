/*
 * Checks that only the owner of a news item, video or album sees its edit button, and that saving
 * in the editor writes to the server and refreshes the calling screen. editor() takes the
 * launch-for-result intent the caller recorded and starts EditarContenidoActivity from it. save()
 * clicks save and waits until the editor finishes with RESULT_OK. The result is then handed back
 * to the caller with receiveResult, the way the framework would. Each test restores the edited
 * field in a finally block, so the shared fixtures n01 and al01 keep their original text for later
 * runs.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welnevio.spobby.activities.EditarContenidoActivity;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.NoticiaActivity;
import com.welnevio.spobby.fragments.FavoritosFragment;
import com.welnevio.spobby.fragments.ImagenesFragment;
import com.welnevio.spobby.fragments.VideosFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;


/** The owner edits his own news item, album or video; others see no edit button. */
public class EditContentTest extends AppTestBase {

    @Test
    public void ownerEditsNewsAndTheItemReloads() throws Exception {
        login();
        // n03 belongs to another user, so its edit button must stay hidden. The title wait makes
        // sure the item has loaded before visibility is judged.
        NoticiaActivity others = start(NoticiaActivity.class, new Intent().putExtra("id", "n03"));
        waitUntil(() -> text(others, R.id.noticiaTitulo).length() > 0);
        assertEquals(View.GONE, others.findViewById(R.id.boton_edit).getVisibility());

        NoticiaActivity news = start(NoticiaActivity.class, new Intent().putExtra("id", "n01"));
        waitUntil(() -> text(news, R.id.noticiaTitulo).length() > 0);
        String original = text(news, R.id.noticiaTitulo);
        assertEquals(View.VISIBLE, news.findViewById(R.id.boton_edit).getVisibility());
        click(news, R.id.boton_edit);
        EditarContenidoActivity editor = editor(news);
        assertEquals(original, text(editor, R.id.editar_titulo));
        // News items get the HTML body field; the album test below expects it hidden.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editar_html).getVisibility());
        String title = "Amistoso confirmado " + System.nanoTime();
        try {
            type(editor, R.id.editar_titulo, title);
            save(editor);
            assertEquals(title, stored("noticias", "n01").getString("cont_name"));
            // The editor ran as a separate activity, so its OK result is delivered to the news
            // screen here by hand. The screen must then reload and show the saved title.
            shadowOf(news).receiveResult(new Intent(news, EditarContenidoActivity.class), Activity.RESULT_OK, null);
            waitUntil(() -> title.equals(text(news, R.id.noticiaTitulo)));
        } finally {
            // This runs even when an assertion fails, so the original title is put back on the
            // server.
            restore("noticias", new JSONObject().put("_id", "n01").put("cont_name", original));
        }
    }

    @Test
    public void editShowsOnOwnRowsOnlyAndAnAlbumEditRelaunchesHome() throws Exception {
        HomexActivity home = start(HomexActivity.class, login());
        // Tab 1 holds the videos and tab 2 the albums. On each, the other user's row hides the
        // edit button and the own row shows it.
        ListView videos = tab(home, 1, VideosFragment.class);
        assertEquals(View.GONE, contentRow(videos, "vi02").findViewById(R.id.boton_edit).getVisibility());
        assertEquals(View.VISIBLE, contentRow(videos, "vi01").findViewById(R.id.boton_edit).getVisibility());
        ListView albums = tab(home, 2, ImagenesFragment.class);
        assertEquals(View.GONE, contentRow(albums, "al02").findViewById(R.id.boton_edit).getVisibility());
        View own = contentRow(albums, "al01").findViewById(R.id.boton_edit);
        assertEquals(View.VISIBLE, own.getVisibility());

        own.performClick();
        EditarContenidoActivity editor = editor(home);
        assertEquals(View.GONE, editor.findViewById(R.id.editar_html).getVisibility());
        String original = text(editor, R.id.editar_descripcion);
        String description = "Galería renovada " + System.nanoTime();
        try {
            type(editor, R.id.editar_descripcion, description);
            save(editor);
            assertEquals(description, stored("imagenes", "al01").getString("imag_descripcion"));
            // After an album edit, home does not reload in place. It starts a new HomexActivity
            // with fanStuff set and finishes itself.
            shadowOf(home).receiveResult(new Intent(home, EditarContenidoActivity.class), Activity.RESULT_OK, null);
            Intent again = nextStarted(home);
            assertEquals(HomexActivity.class.getName(), again.getComponent().getClassName());
            assertTrue(again.getBooleanExtra("fanStuff", false));
            assertTrue(home.isFinishing());
            // The new home is in fan mode: only the fan news of the user's countries (n21 is Argentina's).
            ListView feed = tab(start(HomexActivity.class, again), 0, FavoritosFragment.class);
            assertEquals(2, feed.getAdapter().getCount());
            // The expected order is n20 first, then n19.
            assertEquals("n20", ((Content) feed.getAdapter().getItem(0)).getId());
            assertEquals("n19", ((Content) feed.getAdapter().getItem(1)).getId());
        } finally {
            restore("imagenes", new JSONObject().put("_id", "al01").put("imag_descripcion", original));
        }
    }

    private static EditarContenidoActivity editor(Activity caller) {
        ShadowActivity.IntentForResult edit = shadowOf(caller).getNextStartedActivityForResult();
        // The editor must be started for a result with this request code, or the caller would not
        // get the OK that triggers its reload.
        assertEquals(8, edit.requestCode);
        assertEquals(EditarContenidoActivity.class.getName(), edit.intent.getComponent().getClassName());
        return start(EditarContenidoActivity.class, edit.intent);
    }

    private static void save(EditarContenidoActivity editor) {
        click(editor, R.id.editar_guardar);
        // Finishing is the sign that the save request came back; the result code is read only
        // after that.
        waitUntil(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    private static JSONObject stored(String type, String id) throws Exception {
        // Reads the item straight from the API, separately from the screens, and returns its data
        // object so the tests can compare the saved field.
        return server("GET", API + "cms/content/get/" + type + "/" + id + "/cachemode:Off", null).getJSONObject("data");
    }

    private static void restore(String type, JSONObject fields) throws Exception {
        // Writes only the given fields back to the object of that type, keyed by the _id included
        // in fields.
        server("POST", API + "solution/object/edit/" + type + "/cachemode:Off", fields.toString());
    }

}
