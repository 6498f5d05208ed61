/*
 * Shared setup and helpers for tests that run the app under Robolectric against the content
 * server, which is reached over HTTP through the JVM's proxy properties. Before each test the
 * app's singletons are cleared and the sample favourites are written back; after each test the
 * proxy port is restored and refusals are lifted. Helpers start activities, log in through the
 * real login screen, and poll the main looper with waitUntil until an asynchronous answer has been
 * applied. They also read views and query the server directly, so tests can compare what the app
 * shows with what was stored.
 */
package com.welnevio.spobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamedex.contentmanager.AppSingleton;
import com.quamedex.contentmanager.conn.MySingletonVolley;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.spobby.activities.HomexActivity;
import com.welnevio.spobby.activities.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the stand-in content server, which the Maven run
 * starts and reaches through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The sample account that every call to login() uses.
     */
    protected static final String USER = "usuario@example.com";

    /**
     * Each listed class holds its instance in a static field of its own type, and resetSingletons
     * nulls exactly those fields.
     */
    private static final Class<?>[] SINGLETONS = {ApiSingleton.class, HssClientSingleton.class,
            UserSingleton.class, AppSingleton.class, MySingletonVolley.class, AppDataSingleton.class,
            BannersSingleton.class, AlbumesSingleton.class, ImagenesSingleton.class,
            DisciplinasSingleton.class, PaisesSingleton.class, EntidadesSingleton.class};

    /** The app's singletons outlive Robolectric's application: each test starts without them. */
    @Before
    public void resetSingletons() throws Exception {
        // The old queue is stopped first so that its threads do not deliver answers into the next
        // test.
        if (MySingletonVolley.instance != null) {
            MySingletonVolley.instance.getRequestQueue().stop();
        }
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields typed as the class itself are cleared, for example
                // MySingletonVolley.instance; other static state is kept.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** The sample user's favourites as the data file has them (tests may change them). */
    @Before
    public void sampleFavourites() throws Exception {
        // Writes back two disciplines, one country and two entities, so that a test that edits
        // favourites does not carry its changes into later tests.
        server("POST", API + "users/accounts/update/usr001", "{\"rel_userdisciplinas\":[\"futbol\",\"baloncesto\"],"
                + "\"rel_userpaises\":[\"espana\"],\"rel_userentes\":[\"coe\",\"rfef\"]}");
    }

    /** The network back and the server answering everything again. */
    @After
    public void online() throws Exception {
        // Restores the port saved at class load, which undoes offline().
        System.setProperty("http.proxyPort", PROXY_PORT);
        // An empty path part lifts any refusal that refuse set during the test.
        refuse("");
    }

    /** Cuts the app off the network: its requests go to a closed port and fail to connect. */
    protected static void offline() throws Exception {
        // Binding port 0 takes a free port from the system. The socket closes on leaving the try
        // block, so nothing listens on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
        }
    }

    /** Makes the server answer KO (result other than OK) to each request whose path holds the part. */
    protected static void refuse(String pathPart) throws Exception {
        // The refusal lasts until online runs.
        server("POST", API + "stub/refuse", new JSONObject().put("path", pathPart).toString());
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Allows 20 seconds of wall-clock time, because the server's answers arrive on real
        // network threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first applies work already posted before the condition is checked, so a
            // condition that already holds returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // The sleep gives background threads time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent);
        // setup() runs create, start, postCreate, resume and visible, so the activity returned is
        // already on screen.
        return controller.setup().get();
    }

    protected static Intent nextStarted(Activity a) {
        // getNextStartedActivity consumes the intent, so each call returns the following one, or
        // null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for the next activity the given one starts. */
    protected static Intent waitStarted(Activity a) {
        final Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that nextStarted consumed, because
        // a second call would not return it.
        waitUntil(() -> (started[0] = nextStarted(a)) != null);
        return started[0];
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click runs the handlers it posted before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String text(View v, int id) {
        return String.valueOf(((TextView) v.findViewById(id)).getText());
    }

    protected static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The row of the screen's list at the position, as the adapter draws it, once loaded. */
    protected static View row(Activity a, int pos) {
        ListView list = a.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getCount() > pos);
        // Returns a new row view built by the adapter, not a row attached to the list.
        return list.getAdapter().getView(pos, null, list);
    }

    /** Asks for a page as the scroll listener does, disabling the list; the failure hides the bar and frees the list. */
    protected static void failedPageFreesTheList(Activity a, ListView list, Runnable page) {
        // The list is disabled first, so the wait can tell that the failure path enabled it again.
        list.setEnabled(false);
        page.run();
        waitUntil(() -> !visible(a, R.id.menu_loading_bar) && list.isEnabled());
    }

    /** Shows a tab of the home screen and returns its list once it has rows. */
    protected static ListView tab(HomexActivity home, int index, Class<? extends Fragment> c) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(index);
        final ListView[] list = new ListView[1];
        waitUntil(() -> {
            // Each pass advances 20 ms so that the pager's page change can complete.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(f) && f.getView() != null) {
                    // When several fragments match and have views, the last one found wins.
                    list[0] = f.getView().findViewById(R.id.list);
                }
            }
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0];
    }

    /** The shown row of the album or video with that id. */
    protected static View contentRow(ListView list, String id) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((Content) a.getItem(i)).getId().equals(id)) {
                // setSelection followed by one frame lays the row out, so getChildAt can reach it
                // by its offset from the first visible position.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Runs the push registration the screen started, as the device would. */
    protected static void runRegistration(Activity a) {
        // Robolectric records the registration service the login started but does not run it, so
        // it is built and handled here.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
    }

    /** Logs the account in through the login screen; returns the intent of the screen it opens. */
    protected static Intent login(String email) {
        // Builds a new LoginActivity with no intent.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.mail_input, email);
        click(login, R.id.boton_avanzar);
        // The registration service starts only after the work the click set off, so the test waits
        // for it before running it.
        waitUntil(() -> shadowOf(login).peekNextStartedService() != null);
        runRegistration(login);
        // The login screen starts its next screen only once registration has run, and exactly one
        // screen must be started.
        Intent next = waitStarted(login);
        assertNull("one screen opens", nextStarted(login));
        controller.destroy(); // the screen has finished, as on a device
        return next;
    }

    /** Logs the sample user in; returns the intent of the home screen. */
    protected static Intent login() {
        Intent home = login(USER);
        assertEquals(HomexActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Registers a fresh user on the server with the given fields; returns its data (user_id, user_email). */
    protected static JSONObject newUser(JSONObject fields) throws Exception {
        // nanoTime in the address gives each call a new account, so repeated runs do not collide
        // with existing users.
        String email = "u" + System.nanoTime() + "@example.com";
        // The address serves as both user_email and user_login; put changes the caller's fields
        // object in place.
        return server("POST", API + "users/accounts/register/app-user/activate/cachemode:Off",
                fields.put("user_email", email).put("user_login", email).toString()).getJSONObject("data");
    }

    /** The account as the server keeps it. */
    protected static JSONObject account(String email) throws Exception {
        return server("GET", API + "users/accounts/get/" + email + "/cachemode:Off", null).getJSONObject("data");
    }

    /** The sorted ids of one of an account's relations. */
    protected static List<String> ids(JSONObject user, String rel) throws Exception {
        // Takes the _id of each relation entry; sorting makes the comparison independent of the
        // server's order.
        JSONArray a = user.getJSONArray(rel);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i).getString("_id"));
        }
        Collections.sort(out);
        return out;
    }

    /** Asks the stand-in server directly, to see what the app stored there. */
    protected static JSONObject server(String method, String url, String body) throws Exception {
        // This goes through the same proxy properties as the app, so it reaches the same server,
        // and while offline() is in effect it fails too.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // An error status makes getInputStream throw, so a failed request surfaces as an exception
        // instead of returning JSON.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    protected static final String API = "http://api.content.example/spobby/";

    /**
     * Read once when the class loads, before any test changes the property.
     */
    private static final String PROXY_PORT = System.getProperty("http.proxyPort");
}
