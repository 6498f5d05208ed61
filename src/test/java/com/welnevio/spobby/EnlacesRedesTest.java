/*
 * Covers the external links list, the in-app browser it opens, and the social accounts list. Links
 * are opened in PaginaExternaActivity. Social accounts are handed to the system with ACTION_VIEW.
 * The browser test drives ShadowWebView by hand: it pushes history entries and calls the
 * WebViewClient's onPageFinished. This stands in for a real page load, and it is how the back and
 * forward buttons get their visibility. The two failure tests load the first page while online,
 * then call the paging method directly while offline and pass it to failedPageFreesTheList.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.EnlacesActivity;
import com.welnevio.spobby.activities.PaginaExternaActivity;
import com.welnevio.spobby.activities.RedesSocialesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class EnlacesRedesTest extends AppTestBase {

    @Test
    public void linksOfFavouritesOpenInTheApp() {
        login();
        EnlacesActivity a = start(EnlacesActivity.class, new Intent());
        View first = row(a, 0);
        // Three links are listed for the user's favourites; the first row is checked field by
        // field.
        assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("Tienda oficial", text(first, R.id.titulo));
        assertEquals("Enlace: tienda oficial", text(first, R.id.subtitulo));
        first.findViewById(R.id.item_enlace).performClick();
        Intent open = nextStarted(a);
        assertEquals(PaginaExternaActivity.class.getName(), open.getComponent().getClassName());
        // The link travels as the "link" extra of the intent, unchanged.
        assertEquals("http://tienda.example/", open.getStringExtra("link"));
    }

    @Test
    public void externalPageButtonsFollowHistory() {
        PaginaExternaActivity a = start(PaginaExternaActivity.class, new Intent().putExtra("link", "http://tienda.example/"));
        WebView web = a.findViewById(R.id.webViewEnlaceExterno);
        ShadowWebView sw = shadowOf(web);
        assertEquals("http://tienda.example/", sw.getLastLoadedUrl());
        // the WebView reports each page it finishes; the shadow keeps the history it is told
        sw.pushEntryToHistory("http://tienda.example/");
        sw.getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals("tienda.example/", ((TextView) a.findViewById(R.id.link_pagina)).getText().toString());
        // With only one history entry there is nothing to go back or forward to, so both buttons
        // stay hidden.
        assertFalse(visible(a, R.id.atras_pagina));
        assertFalse(visible(a, R.id.siguiente_pagina));

        // a link followed inside the page stays in the app
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(web, "http://tienda.example/botas"));
        assertEquals("http://tienda.example/botas", sw.getLastLoadedUrl());
        sw.pushEntryToHistory("http://tienda.example/botas");
        sw.getWebViewClient().onPageFinished(web, web.getUrl());
        assertEquals("tienda.example/botas", ((TextView) a.findViewById(R.id.link_pagina)).getText().toString());
        // With two entries, back becomes visible while forward stays hidden.
        assertTrue(visible(a, R.id.atras_pagina));
        assertFalse(visible(a, R.id.siguiente_pagina));

        click(a, R.id.atras_pagina);
        assertEquals("http://tienda.example/", web.getUrl());
        sw.getWebViewClient().onPageFinished(web, web.getUrl());
        // Going back leaves the first page current with a later entry after it, so the buttons
        // swap.
        assertFalse(visible(a, R.id.atras_pagina));
        assertTrue(visible(a, R.id.siguiente_pagina));

        click(a, R.id.siguiente_pagina);
        assertEquals("http://tienda.example/botas", web.getUrl());
        // Each button called the WebView exactly once.
        assertEquals(1, sw.getGoBackInvocations());
        assertEquals(1, sw.getGoForwardInvocations());
    }

    @Test
    public void socialAccountsWithValidLinksAndTheirIcons() {
        login();
        RedesSocialesActivity a = start(RedesSocialesActivity.class, new Intent());
        View first = row(a, 0);
        ListView list = a.findViewById(R.id.list);
        // rs05's "no-es-un-enlace" is left out
        assertEquals(3, list.getAdapter().getCount());
        String[] titles = {"Canal de vídeos", "Facebook del equipo", "Twitter de la federación"};
        int[] icons = {R.drawable.icon_youtube, R.drawable.icon_facebook, R.drawable.icon_twitter};
        for (int i = 0; i < 3; i++) {
            View r = row(a, i);
            assertEquals(titles[i], text(r, R.id.titulo));
            ImageView icon = r.findViewById(R.id.thumbnail);
            // The icon is matched by the drawable resource it was made from. Row order gives
            // YouTube, then Facebook, then Twitter.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        first.findViewById(R.id.item_red).performClick();
        Intent open = nextStarted(a);
        // Social links leave the app through ACTION_VIEW on the URL instead of opening in
        // PaginaExternaActivity.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.youtube.com/equipo", open.getDataString());
    }

    @Test
    public void failedLinksPageFreesTheList() throws Exception {
        login();
        EnlacesActivity a = start(EnlacesActivity.class, new Intent());
        // Reading the first row makes the first page load while still online, so only the paged
        // call below meets the offline failure.
        row(a, 0);
        offline();
        failedPageFreesTheList(a, a.findViewById(R.id.list), () -> a.mostrarEnlacesExternos(2, 15));
    }

    @Test
    public void failedSocialPageFreesTheListAndSaysSo() throws Exception {
        login();
        RedesSocialesActivity a = start(RedesSocialesActivity.class, new Intent());
        row(a, 0);
        offline();
        failedPageFreesTheList(a, a.findViewById(R.id.list), () -> a.mostrarRedesSociales(2, 15));
        // The social screen also shows the default error message as a toast.
        assertEquals(a.getString(R.string.defaultErrorMessage), ShadowToast.getTextOfLatestToast());
    }
}
