/*
 * Walks through sign-up screen by screen: email registration with push registration, then choosing
 * disciplines, countries, Olympic committees and other entities. Each step is started from the
 * intent the previous step launched. At the end, the account on the server is checked for the
 * chosen ids. Other tests cover logging in again in the same process, refused input and failed
 * lists. The helpers wait for a list to load, read its row names and tap a row by name, always
 * building rows through the adapter.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnevio.spobby.activities.CopEntidadesActivity;
import com.welnevio.spobby.activities.DisciplinasActivity;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.OtrasEntidadesActivity;
import com.welnevio.spobby.activities.PaisActivity;
import com.welnevio.spobby.activities.RegistrarseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnboardingTest extends AppTestBase {

    @Test
    public void registerChoosesDisciplinesCountriesCommitteesEntitiesThenHome() throws Exception {
        // A unique email for each run, so the account does not already exist on the server.
        String email = "reg" + System.nanoTime() + "@example.com";
        RegistrarseActivity reg = start(RegistrarseActivity.class, null);
        type(reg, R.id.mail_input, email);
        click(reg, R.id.boton_avanzar);
        // The next screen is expected only after push registration has run, which the helper below
        // drives.
        runPushRegistration(reg);
        Intent next = waitStarted(reg);
        assertEquals(DisciplinasActivity.class.getName(), next.getComponent().getClassName());
        // The new user is stored locally before any choice is made.
        assertEquals(email, App.getUser(RuntimeEnvironment.getApplication()).user_email);

        DisciplinasActivity dis = start(DisciplinasActivity.class, next);
        // The lists load from the server, so every tap first waits for its list to load and for
        // the overlay to hide.
        tap(loaded(dis, R.id.ListView1), "Tenis");
        click(dis, R.id.boton_avanzar);
        next = waitStarted(dis);
        assertEquals(PaisActivity.class.getName(), next.getComponent().getClassName());

        PaisActivity pais = start(PaisActivity.class, next);
        ListView paises = loaded(pais, R.id.ListView1);
        assertEquals(Arrays.asList("Argentina", "Chile", "España"), names(paises));
        tap(paises, "Chile");
        click(pais, R.id.boton_avanzar);
        next = waitStarted(pais);
        assertEquals(CopEntidadesActivity.class.getName(), next.getComponent().getClassName());

        CopEntidadesActivity cop = start(CopEntidadesActivity.class, next);
        ListView comites = loaded(cop, R.id.ListView2);
        assertEquals(Arrays.asList("Comité Olímpico Argentino", "Comité Olímpico Español",
                "Comité Olímpico Mexicano"), names(comites));
        tap(comites, "Comité Olímpico Argentino");
        click(cop, R.id.boton_avanzar);
        next = waitStarted(cop);
        assertEquals(OtrasEntidadesActivity.class.getName(), next.getComponent().getClassName());

        OtrasEntidadesActivity otras = start(OtrasEntidadesActivity.class, next);
        ListView otrasList = loaded(otras, R.id.ListView3);
        // For these choices, the other-entities list shows a single entry.
        assertEquals(Arrays.asList("Federación Chilena de Tenis"), names(otrasList));
        tap(otrasList, "Federación Chilena de Tenis");
        click(otras, R.id.boton_avanzar);
        next = waitStarted(otras);
        assertEquals(HomexActivity.class.getName(), next.getComponent().getClassName());

        JSONObject user = account(email);
        assertEquals(Arrays.asList("tenis"), ids(user, "rel_userdisciplinas"));
        assertEquals(Arrays.asList("chile"), ids(user, "rel_userpaises"));
        // Both chosen entities, the committee and the federation, end up in the single
        // rel_userentes list.
        assertEquals(Arrays.asList("coa", "fct"), ids(user, "rel_userentes"));
    }

    @Test
    public void laterLoginsInTheSameProcessOpenOnlyHome() {
        // Built by hand so the controller can destroy the screen before the logins below.
        ActivityController<RegistrarseActivity> reg = Robolectric.buildActivity(RegistrarseActivity.class).setup();
        type(reg.get(), R.id.mail_input, "reg" + System.nanoTime() + "@example.com");
        click(reg.get(), R.id.boton_avanzar);
        runPushRegistration(reg.get());
        assertEquals(DisciplinasActivity.class.getName(), waitStarted(reg.get()).getComponent().getClassName());
        reg.destroy();
        // No assertion follows: the two login calls, made after a registration in the same
        // process, must complete for the test to pass.
        login();
        login();
    }

    @Test
    public void badEmailAndEmptyChoicesAreRefused() {
        RegistrarseActivity reg = start(RegistrarseActivity.class, null);
        EditText mail = reg.findViewById(R.id.mail_input);
        mail.setText("correo-malo");
        // Leaving the field is simulated by calling its focus listener directly, which checks the
        // email.
        mail.getOnFocusChangeListener().onFocusChange(mail, false);
        assertEquals("Email incorrecto", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.boton_avanzar);
        waitUntil(() -> "El e-mail no es válido.".equals(ShadowToast.getTextOfLatestToast()));
        // No service is started for the refused email.
        assertNull(shadowOf(reg).peekNextStartedService());

        // Each picker is started without extras, and once loaded it refuses to go on when nothing
        // is selected.
        DisciplinasActivity dis = start(DisciplinasActivity.class, null);
        loaded(dis, R.id.ListView1);
        click(dis, R.id.boton_avanzar);
        assertEquals("Elegir al menos una disciplina", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(dis));

        PaisActivity pais = start(PaisActivity.class, null);
        loaded(pais, R.id.ListView1);
        click(pais, R.id.boton_avanzar);
        assertEquals("Elegir al menos un País", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(pais));

        OtrasEntidadesActivity otras = start(OtrasEntidadesActivity.class, null);
        loaded(otras, R.id.ListView3);
        click(otras, R.id.boton_avanzar);
        assertEquals("Elegir al menos una entidad", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(otras));
    }

    @Test
    public void failedListsLeaveTheScreenUsable() throws Exception {
        offline();
        // Offline, every list screen must hide its overlay after its load fails.
        for (Class<? extends Activity> c : Arrays.asList(DisciplinasActivity.class, PaisActivity.class,
                CopEntidadesActivity.class, OtrasEntidadesActivity.class)) {
            Activity a = start(c, null);
            waitUntil(() -> !visible(a, R.id.custom_modal));
        }
        online();
        // With searches refused, the disciplines and committees screens hide their overlays; the
        // other-entities screen also shows the refusal text as a toast.
        refuse("search/");
        for (Class<? extends Activity> c : Arrays.asList(DisciplinasActivity.class, CopEntidadesActivity.class)) {
            Activity a = start(c, null);
            waitUntil(() -> !visible(a, R.id.custom_modal));
        }
        OtrasEntidadesActivity otras = start(OtrasEntidadesActivity.class, null);
        waitUntil(() -> "Rechazado".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visible(otras, R.id.custom_modal));
    }

    /** Runs the push registration, past the advertising-id service the Facebook SDK asks for. */
    private static void runPushRegistration(Activity a) {
        // Consumes started-service intents that name no component and keeps waiting; it stops at
        // the first explicit one and leaves it in place for runRegistration.
        waitUntil(() -> {
            Intent s = shadowOf(a).peekNextStartedService();
            if (s != null && s.getComponent() == null) {
                shadowOf(a).getNextStartedService();
                return false;
            }
            return s != null;
        });
        runRegistration(a);
    }

    private static ListView loaded(Activity a, int id) {
        ListView list = a.findViewById(id);
        // A list is ready once its adapter is set and the loading overlay is gone.
        waitUntil(() -> list.getAdapter() != null && !visible(a, R.id.custom_modal));
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows without a texto view are skipped, so only rows that show a name are listed.
            TextView t = adapter.getView(i, null, list).findViewById(R.id.texto);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Taps the row that shows the name, as the user would. */
    private static void tap(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView t = row.findViewById(R.id.texto);
            if (t != null && name.contentEquals(t.getText())) {
                // Uses performItemClick with the adapter's item id, so the list's item click
                // listener runs as it would for a real tap.
                list.performItemClick(row, i, adapter.getItemId(i));
                return;
            }
        }
        // Fails the test when no row shows the name.
        throw new AssertionError("no row " + name);
    }
}
