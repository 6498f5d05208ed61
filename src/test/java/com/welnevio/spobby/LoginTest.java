package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import com.welnevio.spobby.activities.LoginActivity;
import com.welnevio.spobby.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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
        assertEquals(USER, App.getUser(RuntimeEnvironment.getApplication()).user_email);
    }

    @Test
    public void unknownEmailShowsServerMessageAndStays() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.mail_input, "nadie@example.com");
        click(login, R.id.boton_avanzar);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("El usuario no existe.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(login));
    }
}
