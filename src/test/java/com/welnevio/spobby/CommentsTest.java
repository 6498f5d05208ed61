/*
 * Exercises a news item's comment screen: openFromNews logs in, opens the item and follows its
 * comment button to CommentsActivity. The tests compare the RecyclerView's row count and visible
 * rows with the comments the server stores for the item, fetched through stored, before and after
 * posting. Each posted text includes nanoTime, so each run's comment is unique.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welnevio.spobby.activities.CommentsActivity;
import com.welnevio.spobby.activities.NoticiaActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A news item's comments: list, post, and what is refused. */
public class CommentsTest extends AppTestBase {

    @Test
    public void listsCommentsAndPostsANewOne() throws Exception {
        CommentsActivity comments = openFromNews("n01");
        RecyclerView list = comments.findViewById(R.id.recyclerViewComments);
        // The count is read from the server before the wait, so the screen must show exactly what
        // is stored.
        int before = stored("n01").length();
        waitUntil(() -> rows(list) == before);
        assertEquals(View.GONE, comments.findViewById(R.id.textViewNoComments).getVisibility());
        assertTrue(shown(list).contains("lectora: ¡Qué ganas de ver el partido!"));

        // nanoTime makes the text unique, so storedText finds this run's comment among those left
        // by earlier runs.
        String text = "Vamos equipo " + System.nanoTime();
        type(comments, R.id.editTextComment, text);
        click(comments, R.id.buttonSend);
        waitUntil(() -> rows(list) == before + 1);
        assertEquals("Se publicó el comentario.", ShadowToast.getTextOfLatestToast());
        // Newest first, with the user's nick (the e-mail's local part).
        assertTrue(shown(list).contains("usuario: " + text + "\n"));
        assertEquals(text, storedText("n01", text));
    }

    @Test
    public void emptyOrLinkOnlyCommentIsRefusedAndLinksAreStripped() throws Exception {
        CommentsActivity comments = openFromNews("n02");
        RecyclerView list = comments.findViewById(R.id.recyclerViewComments);
        int before = stored("n02").length();
        waitUntil(() -> rows(list) == before);
        // The empty label shows only when the item has no comments.
        assertEquals(before == 0 ? View.VISIBLE : View.GONE, comments.findViewById(R.id.textViewNoComments).getVisibility());
        // Both the empty text and a bare link must produce the same refusal toast.
        for (String refused : new String[] {"", "http://spam.example/oferta"}) {
            type(comments, R.id.editTextComment, refused);
            click(comments, R.id.buttonSend);
            assertEquals("Por favor ingresá un comentario.", ShadowToast.getTextOfLatestToast());
        }
        String words = "Sin enlaces " + System.nanoTime();
        // The link is stripped together with the space before it, so the stored text must equal
        // the words alone.
        type(comments, R.id.editTextComment, words + " https://spam.example/x?y=1");
        click(comments, R.id.buttonSend);
        waitUntil(() -> rows(list) == before + 1);
        assertEquals(before + 1, stored("n02").length());
        assertEquals(words, storedText("n02", words));
        assertEquals(View.GONE, comments.findViewById(R.id.textViewNoComments).getVisibility());
    }

    private CommentsActivity openFromNews(String id) {
        login();
        // The news screen reads the item's id from the "id" extra.
        NoticiaActivity news = start(NoticiaActivity.class, new Intent().putExtra("id", id));
        click(news, R.id.boton_comment);
        Intent intent = nextStarted(news);
        assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("contentId"));
        return start(CommentsActivity.class, intent);
    }

    private static JSONArray stored(String id) throws Exception {
        // Searches comentario objects whose content_id is the id, newest first; pagerows caps the
        // answer at 100, so a larger count would be cut to 100.
        return server("POST", API + "cms/content/search/comentario/cors:On/cachemode:Off/page:1/pagerows:100",
                "{\"filtersbool\":{\"and\":[{\"filter\":\"content_id\",\"terms\":[\"" + id + "\"]}]},"
                        + "\"sorts\":{\"_date\":{\"order\":\"desc\"}}}").getJSONObject("data").getJSONArray("objects");
    }

    /** The stored text of the comment that starts with the given words. */
    private static String storedText(String id, String start) throws Exception {
        JSONArray all = stored(id);
        for (int i = 0; i < all.length(); i++) {
            // Matching by prefix returns the whole stored text, so the caller can check that
            // nothing was kept after its words; null means no comment matched.
            if (all.getJSONObject(i).getString("comm_text").startsWith(start)) {
                return all.getJSONObject(i).getString("comm_text");
            }
        }
        return null;
    }

    private static int rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The count is -1 until the screen sets an adapter, so a wait for a count of 0 cannot pass
        // too early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String shown(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        // Reads only the attached children, which are the rows laid out on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            all.append(line(list.getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    private static String line(View row) {
        return ((TextView) row.findViewById(R.id.textViewUserNick)).getText() + ": "
                + ((TextView) row.findViewById(R.id.textViewComment)).getText();
    }
}
