/*
 * Checks that likes, shares and click statistics from a news item, an album row and a video row
 * reach the server. Each helper reads the server's count first, performs the tap, then polls until
 * that count has moved by one. Likes are also checked through the on-screen counter and the
 * button's drawable, and the analytics counts are read for the sample user only.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.quamedex.contentmanager.conn.MySingletonVolley;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.NoticiaActivity;
import com.welnevio.spobby.fragments.ImagenesFragment;
import com.welnevio.spobby.fragments.VideosFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Set;

/** Likes, shares and click statistics of a news item, an album and a video. */
public class ContentActionsTest extends AppTestBase {

    @Test
    public void likeThenUnlikeFollowsTheServer() throws Exception {
        Intent homeIntent = login();
        NoticiaActivity news = start(NoticiaActivity.class, new Intent().putExtra("id", "n01"));
        // The same like flow runs on the news screen, then on an album row and a video row of the
        // home tabs.
        likeThenUnlike(news.findViewById(R.id.boton_like), news.findViewById(R.id.text_like), "n01");

        // The intent from the earlier login is reused, so the home screen opens without logging in
        // again.
        HomexActivity home = start(HomexActivity.class, homeIntent);
        View album = contentRow(tab(home, 2, ImagenesFragment.class), "al01");
        likeThenUnlike(album.findViewById(R.id.boton_like), album.findViewById(R.id.text_like), "al01");
        View video = contentRow(tab(home, 1, VideosFragment.class), "vi01");
        likeThenUnlike(video.findViewById(R.id.boton_like), video.findViewById(R.id.text_like), "vi01");
    }

    @Test
    public void shareOpensTheChooserAndIsRecorded() {
        Intent homeIntent = login();
        NoticiaActivity news = start(NoticiaActivity.class, new Intent().putExtra("id", "n03"));
        // Waits until the item has loaded and its title is shown before sharing.
        waitUntil(() -> ((TextView) news.findViewById(R.id.noticiaTitulo)).length() > 0);
        // Share types are the path segments of the link: noticias, imagenes and videos.
        sharedAndRecorded(news, news.findViewById(R.id.boton_compartir), "noticias", "n03");

        HomexActivity home = start(HomexActivity.class, homeIntent);
        sharedAndRecorded(home, contentRow(tab(home, 2, ImagenesFragment.class), "al02")
                .findViewById(R.id.boton_compartir), "imagenes", "al02");
        sharedAndRecorded(home, contentRow(tab(home, 1, VideosFragment.class), "vi02")
                .findViewById(R.id.boton_compartir), "videos", "vi02");
    }

    @Test
    public void openingTappingAndPlayingSendTheClickStatistic() {
        Intent homeIntent = login();
        // Counts are taken before each action, so statistics left by earlier runs do not matter.
        int news = stats("n04", "postClick", "noticias");
        start(NoticiaActivity.class, new Intent().putExtra("id", "n04"));
        waitUntil(() -> stats("n04", "postClick", "noticias") == news + 1);

        HomexActivity home = start(HomexActivity.class, homeIntent);
        int album = stats("al03", "postClick", "imagenes");
        contentRow(tab(home, 2, ImagenesFragment.class), "al03").findViewById(R.id.item_album).performClick();
        waitUntil(() -> stats("al03", "postClick", "imagenes") == album + 1);

        // The video must be known to ShadowMediaPlayer for playback to start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(API + "cdn/media/get/videos2/video/clip-vi03.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        int video = stats("vi03", "postClick", "videos");
        contentRow(tab(home, 1, VideosFragment.class), "vi03").findViewById(R.id.item_video).performClick();
        waitUntil(() -> stats("vi03", "postClick", "videos") == video + 1);
    }

    private static void sharedAndRecorded(Activity from, View button, String type, String id) {
        int before = stats(id, "postShare", type);
        button.performClick();
        Intent chooser = nextStarted(from);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must end with /type/id, for example /videos/vi02.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/" + type + "/" + id));
        waitUntil(() -> stats(id, "postShare", type) == before + 1);
    }

    /** Statistics the server recorded for the sample user. */
    private static int stats(String id, String action, String type) {
        try {
            // The address is sent with @ encoded as %40, so USER goes out as
            // usuario%40example.com.
            return server("GET", "http://analytics.example//spobby-ws/contentAnalytics.php?id=" + id
                    + "&action=" + action + "&type=" + type + "&email=" + USER.replace("@", "%40"), null)
                    .getJSONObject("data").getInt("totals");
        } catch (Exception e) {
            // The checked exception is wrapped so that stats can be called inside waitUntil's
            // lambda.
            throw new RuntimeException(e);
        }
    }

    private void likeThenUnlike(ImageButton button, TextView counter, String id) throws Exception {
        int before = likes(id);
        // Waits until the counter shows the server's count, so the tap starts from a known state.
        waitUntil(() -> counter.getText().toString().equals(String.valueOf(before)));
        // Every queued request is answered before the tap, so no earlier answer arrives afterwards
        // and changes the counter being checked.
        settle();
        button.performClick();
        waitUntil(() -> counter.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(before + 1, likes(id));
        // getCreatedFromResId tells which drawable the button shows: liked after the first tap,
        // and like again after the second.
        assertEquals(R.drawable.liked, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        waitUntil(() -> counter.getText().toString().equals(String.valueOf(before)));
        assertEquals(before, likes(id));
        assertEquals(R.drawable.like, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    private static int likes(String id) throws Exception {
        // Counts the like objects whose content_id is the id.
        return server("POST", API + "cms/content/search/like/cors:On/cachemode:Off",
                "{\"filtersbool\":{\"and\":[{\"filter\":\"content_id\",\"terms\":[\"" + id + "\"]}]}}")
                .getJSONObject("data").getInt("totals");
    }

    /** Waits until every request the app has queued has been answered. */
    @SuppressWarnings("unchecked")
    private static void settle() throws Exception {
        RequestQueue queue = MySingletonVolley.instance.getRequestQueue();
        // RequestQueue keeps its in-flight requests in the private set mCurrentRequests, and
        // reflection reads that set because the queue exposes no accessor for it.
        Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        Set<Object> current = (Set<Object>) f.get(queue);
        waitUntil(() -> {
            // The queue locks this set when it adds and finishes requests, so it is read under the
            // same lock.
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

}
