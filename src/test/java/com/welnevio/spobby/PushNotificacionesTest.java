/*
 * Fakes push messages by starting MyGcmListenerService with the message fields as extras, then
 * finds the notification it posted by its text. entId picks the target: "noticias" opens
 * NoticiaActivity, "eventos" opens EventoActivity, and "notificaciones" opens HomexActivity, which
 * shows the message as a dialog. Every tap intent must carry the item's id and from_push set to
 * true, and the screens are started with that same intent.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welnevio.spobby.activities.EventoActivity;
import com.welnevio.spobby.activities.HomeActivity;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.NoticiaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushNotificacionesTest extends AppTestBase {

    /** Delivers a push message and returns the intent its notification's tap starts. */
    private static Intent push(String entId, String message, String id, String descripcion) {
        Context app = RuntimeEnvironment.getApplication();
        // The stub base service hands these extras to onMessageReceived, with "from" as the
        // sender. The other keys are the message's own fields.
        Intent gcm = new Intent(app, MyGcmListenerService.class).putExtra("from", "sender")
                .putExtra("entId", entId).putExtra("message", message).putExtra("_id", id)
                .putExtra("descripcion", descripcion);
        // create comes before startCommand so onCreate runs first. The flags are 0 and the start
        // id is 1.
        Robolectric.buildService(MyGcmListenerService.class, gcm).create().startCommand(0, 1);
        Notification n = null;
        // Notifications from earlier pushes stay posted, so the match is made by text. If two
        // carry the same text, the last one wins.
        for (Notification each : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (message.equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                n = each;
            }
        }
        assertNotNull(n);
        assertEquals(app.getString(R.string.title_notificador), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent gives the intent inside the PendingIntent without firing it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(id, tap.getStringExtra("id"));
        assertTrue(tap.getBooleanExtra("from_push", false));
        return tap;
    }

    @Test
    public void newsPushOpensTheNewsAfterLoggingInAgain() {
        login();
        Intent tap = push("noticias", "Nueva crónica", "n22", null);
        assertEquals(NoticiaActivity.class.getName(), tap.getComponent().getClassName());
        NoticiaActivity a = start(NoticiaActivity.class, tap);
        TextView titulo = a.findViewById(R.id.noticiaTitulo);
        // The news item is loaded in the background after the start, so the title is polled.
        waitUntil(() -> "Crónica: empate a dos en el derbi".equals(titulo.getText().toString()));
        // back goes to Home
        click(a, R.id.menu_atras_vacio);
        assertEquals(HomexActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void eventAndMessagePushesOpenTheEventAndHomeDialog() {
        login();
        Intent evento = push("eventos", "Nuevo evento", "ev03", null);
        assertEquals(EventoActivity.class.getName(), evento.getComponent().getClassName());
        EventoActivity ev = start(EventoActivity.class, evento);
        TextView titulo = ev.findViewById(R.id.evento_titulo);
        waitUntil(() -> "Gala del deporte".equals(titulo.getText().toString()));
        // A screen opened from a push shows the back control menu_atras_vacio.
        assertTrue(visible(ev, R.id.menu_atras_vacio));

        // The message becomes the dialog title and descripcion becomes its body, as the checks
        // below show.
        Intent aviso = push("notificaciones", "Aviso importante", "nt01", "Mañana no hay servicio");
        assertEquals(HomexActivity.class.getName(), aviso.getComponent().getClassName());
        start(HomexActivity.class, aviso);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso importante", shadowOf(dialog).getTitle().toString());
        assertEquals("Mañana no hay servicio", shadowOf(dialog).getMessage().toString());
        // The news home shows the same push the same way.
        start(HomeActivity.class, new Intent(aviso).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertEquals("Mañana no hay servicio", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
