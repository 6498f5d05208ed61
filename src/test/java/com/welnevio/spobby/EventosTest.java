/*
 * Checks the upcoming-events list and the event detail screen for a logged-in user, including how
 * dates and times are formatted. The list shows only future events that match the user's
 * favourites, nearest first, and a row click opens EventoActivity with the event id. The detail
 * screen fills its fields from the server and builds an ACTION_INSERT calendar intent and an
 * ACTION_SEND share chooser from the same data. A separate test makes the requests fail and
 * expects the loading bar on each screen to be hidden afterwards.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.EventoActivity;
import com.welnevio.spobby.activities.EventosActivity;

import org.junit.Test;

import java.util.Calendar;

public class EventosTest extends AppTestBase {

    @Test
    public void upcomingEventsOfFavouritesNearestFirst() {
        login();
        EventosActivity a = start(EventosActivity.class, new Intent());
        ListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // ev05 is past, ev04 is tennis in Chile: only ev02, ev01, ev03 remain, by date
        assertEquals(3, list.getAdapter().getCount());
        View first = row(a, 0);
        assertEquals("Jornada de baloncesto", text(first, R.id.titulo));
        // The list uses a two-digit day and an uppercase three-letter month; the detail screen
        // below spells the month out in lowercase.
        assertEquals("14", text(first, R.id.dia_evento));
        assertEquals("MAR", text(first, R.id.mes_evento));
        // The double space before "hs" is part of the expected format.
        assertEquals("18:30  hs", text(first, R.id.hora_evento));
        assertEquals("Final de la copa", text(row(a, 1), R.id.titulo));
        assertEquals("Gala del deporte", text(row(a, 2), R.id.titulo));

        row(a, 1).findViewById(R.id.item_evento).performClick();
        Intent open = nextStarted(a);
        assertEquals(EventoActivity.class.getName(), open.getComponent().getClassName());
        // The second row is ev01, the same event the detail tests open.
        assertEquals("ev01", open.getStringExtra("id"));
    }

    @Test
    public void failedEventRequestsHideTheLoadingBar() throws Exception {
        login();
        // With the events search refused, the list screen must still hide its loading bar once the
        // refusal arrives.
        refuse("search/eventos");
        EventosActivity refused = start(EventosActivity.class, new Intent());
        waitUntil(() -> !visible(refused, R.id.menu_loading_bar));
        refuse("");
        offline();
        EventosActivity offline = start(EventosActivity.class, new Intent());
        waitUntil(() -> !visible(offline, R.id.menu_loading_bar));
        // The detail screen is also started while offline and must hide its bar when its request
        // fails.
        EventoActivity evento = start(EventoActivity.class, new Intent().putExtra("id", "ev01"));
        waitUntil(() -> !visible(evento, R.id.menu_loading_bar));
    }

    @Test
    public void eventShowsDetailsAddsToCalendarAndShares() {
        login();
        EventoActivity a = start(EventoActivity.class, new Intent().putExtra("id", "ev01"));
        TextView titulo = a.findViewById(R.id.evento_titulo);
        waitUntil(() -> "Final de la copa".equals(titulo.getText().toString()));
        assertEquals("Estadio nacional", ((TextView) a.findViewById(R.id.evento_subtitulo)).getText().toString());
        assertEquals("20", ((TextView) a.findViewById(R.id.dia_evento)).getText().toString());
        assertEquals("mayo", ((TextView) a.findViewById(R.id.mes_evento)).getText().toString());
        assertEquals("21:00  hs", ((TextView) a.findViewById(R.id.hora_evento)).getText().toString());
        // The calendar button shows only after the event has loaded.
        assertTrue(visible(a, R.id.boton_calendario));

        click(a, R.id.boton_calendario);
        Intent cal = nextStarted(a);
        assertEquals(Intent.ACTION_INSERT, cal.getAction());
        assertEquals("vnd.android.cursor.item/event", cal.getType());
        assertEquals("Final de la copa", cal.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Estadio nacional", cal.getStringExtra(CalendarContract.Events.DESCRIPTION));
        Calendar begin = Calendar.getInstance();
        begin.setTimeInMillis(cal.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The begin time is checked through Calendar fields instead of raw milliseconds, so the
        // check works in any time zone. The 2099 date keeps ev01 among the upcoming events.
        assertEquals(2099, begin.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, begin.get(Calendar.MONTH));
        assertEquals(20, begin.get(Calendar.DAY_OF_MONTH));

        click(a, R.id.boton_share);
        Intent chooser = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the start of the shared text is checked: title, venue and the long Spanish date.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Evento : Final de la copa\nEstadio nacional\nFecha : 20 de mayo de 2099"));
    }
}
