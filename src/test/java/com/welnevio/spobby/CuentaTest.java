/*
 * Drives the account screens under Robolectric against the test API, then checks what the screens
 * show and what the server and local store keep afterwards. Each test first creates a fresh user
 * through loggedInUser, or logs in the shared one, so changes made in one test do not reach
 * another. Screens are started with start() and driven with type() and click(). Server round trips
 * are awaited with waitUntil() on a toast, a hidden modal or a hidden loading bar, and only then
 * is the stored account read back with account().
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;

import com.android.volley.Request;
import com.quamedex.contentmanager.AppSingleton;
import com.quamedex.contentmanager.beans.User;
import com.quamedex.contentmanager.conn.ConnectionManager;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.spobby.activities.ConfiguracionActivity;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.ModificacionDisciplinasActivity;
import com.welnevio.spobby.activities.ModificacionUsuarioActivity;
import com.welnevio.spobby.activities.NewpasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CuentaTest extends AppTestBase {

    @Test
    public void newPasswordNeedsTwoEqualEntriesThenIsSaved() throws Exception {
        // The provisory_password flag is set so the user has a temporary password that this screen
        // replaces.
        String email = loggedInUser(new JSONObject().put("provisory_password", true));
        NewpasswordActivity np = start(NewpasswordActivity.class, null);
        type(np, R.id.contrasena_input, "clave-nueva");
        type(np, R.id.reingresar_contrasena_input, "clave-otra");
        click(np, R.id.boton_avanzar);
        assertEquals("Las contraseñas deben coincidir", ShadowToast.getTextOfLatestToast());
        // On a mismatch the screen only shows the toast and starts no other activity.
        assertNull(nextStarted(np));

        // Only the second field is retyped, because the first still holds "clave-nueva" from
        // before.
        type(np, R.id.reingresar_contrasena_input, "clave-nueva");
        click(np, R.id.boton_avanzar);
        assertEquals(HomexActivity.class.getName(), waitStarted(np).getComponent().getClassName());
        JSONObject user = account(email);
        // The expected stored value is the lowercase hex MD5 of the new password. BigInteger(1,
        // ...) reads the digest as a positive number, and %032x pads it back to 32 digits when the
        // digest starts with zero bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest("clave-nueva".getBytes(StandardCharsets.UTF_8))));
        assertEquals(md5, user.getString("user_password"));
        // Saving also clears the temporary-password flag, so the user is not sent back to this
        // screen.
        assertFalse(user.getJSONObject("user_data").getBoolean("provisory_password"));
    }

    @Test
    public void settingsSavePushSwitchAndOpenTheEditors() throws Exception {
        // The user starts with push on, so the switch must show as checked and one click turns it
        // off.
        String email = loggedInUser(new JSONObject().put("push_enabled", true));
        ConfiguracionActivity conf = start(ConfiguracionActivity.class, null);
        SwitchCompat push = conf.findViewById(R.id.switch_push);
        assertTrue(push.isChecked());
        push.performClick();
        // The modal going away is the sign that the save has finished; the server value is read
        // only after that.
        waitUntil(() -> !visible(conf, R.id.custom_modal));
        assertFalse(account(email).getJSONObject("user_data").getBoolean("push_enabled"));

        click(conf, R.id.boton_modificaciones_usuario);
        assertEquals(ModificacionUsuarioActivity.class.getName(), nextStarted(conf).getComponent().getClassName());
        click(conf, R.id.boton_modificaciones_favoritos);
        assertEquals(ModificacionDisciplinasActivity.class.getName(), nextStarted(conf).getComponent().getClassName());
    }

    @Test
    public void emailChangeIsSavedOnServerAndKeptInLocalStore() throws Exception {
        String email = loggedInUser(new JSONObject());
        String id = account(email).getString("_id");
        ModificacionUsuarioActivity mod = start(ModificacionUsuarioActivity.class, null);
        assertEquals(email, ((EditText) mod.findViewById(R.id.mail_input)).getText().toString());
        // A nanoTime suffix gives an address that no earlier run or other account has used.
        String nuevo = "cambiado" + System.nanoTime() + "@example.com";
        type(mod, R.id.mail_input, nuevo);
        click(mod, R.id.boton_guardar_modificaciones);
        waitUntil(() -> "Datos Modificados Correctamente".equals(ShadowToast.getTextOfLatestToast()));

        // The same _id under the new address shows that the existing account was renamed and not a
        // second one created.
        assertEquals(id, account(nuevo).getString("_id"));
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(nuevo, UserSingleton.getInstance(app).getEmail());
        // With the held instance cleared, the checks below see the values that getInstance builds
        // afresh, not the object that was updated in memory.
        UserSingleton.mInstance = null;
        UserSingleton stored = UserSingleton.getInstance(app);
        assertEquals(nuevo, stored.getEmail());
        assertEquals(id, stored.getId());
    }

    @Test
    public void emailChangeNotSentOrNotSavedLeavesTheScreenFreeAndTheEmailUnchanged() throws Exception {
        String email = loggedInUser(new JSONObject());
        ModificacionUsuarioActivity mod = start(ModificacionUsuarioActivity.class, null);
        // Both the empty string and an address without "@" must be rejected.
        for (String malo : new String[] {"", "sin-arroba.example.com"}) {
            type(mod, R.id.mail_input, malo);
            click(mod, R.id.boton_guardar_modificaciones);
            // This is checked at once, without waiting, so the check has to run before any request
            // is sent and no loading bar appears.
            assertFalse(visible(mod, R.id.menu_loading_bar));
            assertEquals("Email incorrecto", ShadowToast.getTextOfLatestToast());
        }
        type(mod, R.id.mail_input, "otro" + System.nanoTime() + "@example.com");
        // With the update endpoint refused, the server's rejection text is what the toast shows.
        refuse("users/accounts/update");
        click(mod, R.id.boton_guardar_modificaciones);
        waitUntil(() -> !visible(mod, R.id.menu_loading_bar));
        assertEquals("Rechazado", ShadowToast.getTextOfLatestToast());
        offline();
        click(mod, R.id.boton_guardar_modificaciones);
        waitUntil(() -> !visible(mod, R.id.menu_loading_bar));
        assertEquals("Ha ocurrido un error. Inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
        // The network is turned back on before account() and the singleton are read, so the checks
        // below can reach the server.
        online();
        assertEquals(email, account(email).getString("user_email"));
        assertEquals(email, UserSingleton.getInstance(RuntimeEnvironment.getApplication()).getEmail());
    }

    @Test
    public void savedUserIsTheCachedUserAndItsSidTheRequestHeader() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();
        User user = App.getUser(app);
        assertEquals(USER, user.user_email);
        // The cached user's sid must be the same one the API singleton holds, and the same one the
        // content manager's AppSingleton returns.
        assertEquals(ApiSingleton.getInstance().getApisid(), user.sid);
        assertEquals(user.sid, AppSingleton.getInstance(app).getUser().sid);
        // A request is built directly, without sending it, only to read the headers it would
        // carry.
        ConnectionManager.CustomStringRequest request = new ConnectionManager.CustomStringRequest(app, "{}",
                Request.Method.POST, API + "cms/content/search/comentario", r -> { }, e -> { });
        assertEquals(user.sid, request.getHeaders().get("X-APISID"));
    }

    /** A fresh user with the given user_data, logged in through the login screen. */
    private static String loggedInUser(JSONObject userData) throws Exception {
        // The given JSON becomes the new user's user_data, so callers can set flags such as
        // push_enabled before the login.
        String email = newUser(new JSONObject().put("user_data", userData)).getString("user_email");
        login(email);
        return email;
    }

}
