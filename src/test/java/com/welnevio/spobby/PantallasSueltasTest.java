/*
 * Opens three screens without logging in and checks their fixed texts. For PruebauserActivity it
 * first plants a made-up signing certificate in Robolectric's package manager, then expects
 * exactly one log line under the tag "KeyHash:". That line must be the Base64 of the certificate's
 * SHA digest.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.TextView;

import com.welnevio.spobby.activities.InicioActivity;
import com.welnevio.spobby.activities.PruebauserActivity;
import com.welnevio.spobby.activities.ResultadoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.List;

public class PantallasSueltasTest extends AppTestBase {

    @Test
    public void inicioResultadoAndPruebauserOpen() throws Exception {
        InicioActivity inicio = start(InicioActivity.class, null);
        assertEquals("Favoritos", ((TextView) inicio.findViewById(R.id.titulo_favoritos)).getText().toString());
        // A non-null options menu shows that the menu was created while the activity started.
        assertNotNull(shadowOf(inicio).getOptionsMenu());

        ResultadoActivity resultado = start(ResultadoActivity.class, null);
        assertEquals("Resultados", ((TextView) resultado.findViewById(R.id.resultados_titulo)).getText().toString());

        // the device's signing certificate, whose hash the screen logs
        byte[] cert = {1, 2, 3, 4};
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.welnevio.spobby");
        // This must be set before the start below, because the log is read straight after it with
        // no wait.
        info.signatures = new Signature[] {new Signature(cert)};
        start(PruebauserActivity.class, null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KeyHash:");
        // Exactly one entry: a second log under this tag, for example one per signature, fails the
        // test.
        assertEquals(1, logs.size());
        // "SHA" is SHA-1 in the Java security providers, and Base64.DEFAULT ends the text with a
        // newline, so the logged message must carry that newline too.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(cert), Base64.DEFAULT);
        assertEquals(expected, logs.get(0).msg);
    }
}
