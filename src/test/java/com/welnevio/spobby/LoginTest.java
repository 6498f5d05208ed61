/*
 * Checks the launch and login flow: the launcher forwarding to login, the stored logged-in user,
 * and server messages shown as toasts. It also covers the detour through a provisional password
 * and its update on the server, the stored session id staying out of the App log, and recovery
 * from network failures.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.quamedex.contentmanager.AppSingleton;
import com.quamedex.contentmanager.beans.User;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.LoginActivity;
import com.welnevio.spobby.activities.MainActivity;
import com.welnevio.spobby.activities.NewpasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherOpensLogin() {
        MainActivity main = start(MainActivity.class, null);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals(true, main.isFinishing());
    }

    @Test
    public void loginStoresUserAndOpensHome() {
        login();
        // App.getUser reads the stored user back from the application context.
        assertEquals(USER, App.getUser(RuntimeEnvironment.getApplication()).user_email);
    }

    @Test
    public void unknownEmailShowsServerMessageAndStays() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.mail_input, "nadie@example.com");
        click(login, R.id.boton_avanzar);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The server's message is shown as received, and no activity is started.
        assertEquals("El usuario no existe.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }

    @Test
    public void provisionalPasswordIsReplacedBeforeHome() throws Exception {
        // Marks this account as having a provisional password on the server, so login leads to
        // NewpasswordActivity instead of home.
        server("POST", API + "users/accounts/update/usr003", "{\"user_data\":{\"provisory_password\":true}}");
        Intent next = login("provisoria@example.com");
        assertEquals(NewpasswordActivity.class.getName(), next.getComponent().getClassName());
        NewpasswordActivity a = start(NewpasswordActivity.class, next);
        type(a, R.id.contrasena_input, "nueva");
        type(a, R.id.reingresar_contrasena_input, "otra");
        // Entries that differ give a toast and start nothing; once they match, the next click
        // leads home.
        click(a, R.id.boton_avanzar);
        assertEquals("Las contraseñas deben coincidir", ShadowToast.getTextOfLatestToast());
        type(a, R.id.reingresar_contrasena_input, "nueva");
        click(a, R.id.boton_avanzar);
        // Home opens only after the update is answered, so the test waits for the started intent.
        assertEquals(HomexActivity.class.getName(), waitStarted(a).getComponent().getClassName());
        // The account read back from the server must show the provisional flag cleared.
        assertFalse(account("provisoria@example.com").getJSONObject("user_data").getBoolean("provisory_password"));
    }

    @Test
    public void storedUserStaysOutOfTheLog() {
        login();
        User user = App.getUser(RuntimeEnvironment.getApplication());
        // The user is also read through AppSingleton; the assertion then requires a session id and
        // at least one App log line, so the loop below has something to check.
        AppSingleton.getInstance(RuntimeEnvironment.getApplication()).getUser();
        assertTrue(user.sid != null && !ShadowLog.getLogsForTag("App").isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("App")) {
            assertFalse(item.msg, item.msg.contains(user.sid));
        }
    }

    @Test
    public void networkFailureHidesOverlayAndSaysSo() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // The network is cut after the screen has started, so only the login request fails.
        offline();
        type(login, R.id.mail_input, USER);
        click(login, R.id.boton_avanzar);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(visible(login, R.id.custom_modal));
        assertEquals("Ha ocurrido un error. Inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
        // Clears the toasts so that the second wait sees a new one.
        ShadowToast.reset();
        login.userAccountGet(); // the account fetch that follows a login
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(visible(login, R.id.custom_modal));
        assertEquals("Ha ocurrido un error. Inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
        // Neither failure starts an activity.
        assertNull(nextStarted(login));
    }
}
