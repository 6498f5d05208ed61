/*
 * Drives three screens through AppTestBase's helpers and checks the intents they start. The
 * contact form is prefilled from the logged-in user and its send button starts a chooser that
 * wraps an email intent. The help screen shows a five-page pager with an indicator. The drawer's
 * first three rows each open a screen.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.welnevio.spobby.activities.AyudaActivity;
import com.welnevio.spobby.activities.ContactoActivity;
import com.welnevio.spobby.activities.FavoritosActivity;
import com.welnevio.spobby.activities.HomeActivity;
import com.welnevio.spobby.activities.HomexActivity;

import org.junit.Test;

public class PantallasTest extends AppTestBase {

    @Test
    public void contactFormOpensAnEmailChooserToTheTeam() {
        // The login comes before the start, so the mail field is already filled with USER when it
        // is read.
        login();
        ContactoActivity contacto = start(ContactoActivity.class, null);
        assertEquals(USER, ((TextView) contacto.findViewById(R.id.mail_input)).getText().toString());
        type(contacto, R.id.tema_input, "Resultados");
        type(contacto, R.id.comentario_input, "Faltan los de ayer");
        click(contacto, R.id.boton_enviar);

        Intent chooser = nextStarted(contacto);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // By Android's chooser rule, the real send intent travels inside the chooser under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[]{"contacto@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Spobby-Contacto", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // Labels and padding must match exactly: two spaces after EMAIL, three after TEMA and
        // three after COMENTARIO. Passing body as the message prints the whole text if the check
        // fails.
        assertTrue(body, body.contains("EMAIL  : " + USER) && body.contains("TEMA   : Resultados")
                && body.contains("COMENTARIO   : Faltan los de ayer"));
    }

    @Test
    public void helpShowsFivePagesWithIndicator() {
        AyudaActivity ayuda = start(AyudaActivity.class, null);
        ViewPager pager = ayuda.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Pager pages are built after layout, so the test waits until the first page's image
        // exists before reading it.
        waitUntil(() -> pager.findViewById(R.id.ayuda_imagen) != null);
        ImageView imagen = pager.findViewById(R.id.ayuda_imagen);
        // getCreatedFromResId names the resource the drawable came from, so this checks which
        // picture the first page shows.
        assertEquals(R.drawable.ayuda1_inicio, shadowOf(imagen.getDrawable()).getCreatedFromResId());
        assertTrue(ayuda.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        assertTrue(visible(ayuda, R.id.indicator));
    }

    @Test
    public void drawerHomesAndFavouritesOpenTheirScreens() {
        ContactoActivity contacto = start(ContactoActivity.class, null);
        ListView menu = contacto.findViewById(R.id.menu_lista);
        assertTrue(menu.getAdapter() instanceof MenuAdapter);
        String[] labels = {"Inicio", "Noticias", "Favoritos"};
        Class<?>[] screens = {HomexActivity.class, HomeActivity.class, FavoritosActivity.class};
        // The two arrays must follow the adapter's order: row 0 "Inicio" opens HomexActivity, row
        // 1 "Noticias" opens HomeActivity, row 2 "Favoritos" opens FavoritosActivity.
        for (int i = 0; i < labels.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(labels[i], text(row, R.id.texto));
            // The position and the id are both i. Each click must start the screen checked on the
            // next line before the loop goes on.
            menu.performItemClick(row, i, i);
            assertEquals(screens[i].getName(), nextStarted(contacto).getComponent().getClassName());
        }
    }
}
