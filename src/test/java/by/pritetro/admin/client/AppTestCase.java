/*
 * Shared JUnit base for Robolectric tests. The @Before method points the app's URL statics, the
 * JVM's URL handler and its HTTPS proxy at a local StubServer, then resets that server. The @After
 * method clears static singletons so that each test starts a fresh app. Static helpers drive the
 * main looper, record request codes, sign in, walk view trees and save screenshots.
 */
package by.pritetro.admin.client;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import by.pritetro.admin.client.presenter.App;
import by.pritetro.admin.client.views.activities.MainActivity;
import by.pritetro.admin.client.model.requests.https.RequestTaskLoginHttps;
import by.pritetro.admin.client.model.requests.https.RequestTaskSyncHttps;
import by.pritetro.admin.client.common.google_maps.GMapV2Direction;

import com.squareup.picasso.PicassoProvider;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs from its manifest (AppStart, then the activities) against
 * the API server stand-in in stubs/, started on loopback and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    /** The seeded user of stubs/stubserver/seed.json. */
    public static final String LOGIN = "375291234567";
    public static final String PASSWORD = "secret1";

    /**
     * Base URL returned by StubServer.start, set anew before every test.
     */
    protected String serverBase;

    /**
     * Static, so the URL factory and the warm-up happen once per sandbox and later tests skip
     * them.
     */
    private static boolean okHttpConnections;
    private static boolean warm;

    @Before
    public void pointAppAtStubServer() {
        // Android's URL connections are OkHttp's. The JVM's refuse a GET in chunked streaming mode,
        // which the Facebook SDK's Graph requests set, so the JVM gets OkHttp's too (once a JVM).
        if (!okHttpConnections) {
            try {
                // With Android's default timeouts: none, until a connection sets its own.
                URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient.Builder()
                        .connectTimeout(0, TimeUnit.MILLISECONDS).readTimeout(0, TimeUnit.MILLISECONDS)
                        .writeTimeout(0, TimeUnit.MILLISECONDS).build()));
            } catch (Error alreadySet) {
                // another sandbox of this JVM set it
            }
            // Set even when another sandbox installed the factory, since the JVM accepts only one
            // factory and a second attempt would throw again.
            okHttpConnections = true;
        }
        // AsyncTask.execute runs tasks one at a time; each test gets its own queue, so a request
        // still running when a test ends does not hold up the next test's requests.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        // A device creates the providers of the libraries' manifests; Picasso takes its context there.
        Robolectric.setupContentProvider(PicassoProvider.class, "by.pritetro.admin.client.com.squareup.picasso");
        // A device grants the manifest's normal permissions at install; Robolectric grants none.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        serverBase = StubServer.start();
        if (!warm) {
            // The app's requests time out after a second; the JVM's first TLS exchange (both ends
            // run here) takes longer than the later ones, so it is made once before any test.
            try {
                ((java.net.HttpURLConnection) new URL(serverBase + "/").openConnection()).getResponseCode();
            } catch (java.io.IOException ignored) {
                // the tests' own requests show what is wrong
            }
            // Set even when the warm-up failed, so the warm-up is tried only once.
            warm = true;
        }
        // Comes after the warm-up, so each test starts from the state that reset gives, whatever
        // the warm-up did.
        StubServer.reset();
        // These URLs live in static fields and are set before every test, which undoes any change
        // an earlier test made, such as the one in statusFromSilentServer.
        App.server_url_https = serverBase + "/android/user";
        GMapV2Direction.directions_url = serverBase + "/maps/api/directions/json";
        // The SDKs' fixed hosts (Graph API, VK API) reach the sign-in services' stand-in through
        // its CONNECT proxy on loopback; loopback itself is no proxy's (http.nonProxyHosts).
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(StubServer.proxyPort()));
    }

    /**
     * App and LocalBroadcastManager keep their singletons in static fields, which outlive a test
     * here but not a process on a device; the next test's AppStart builds them anew.
     */
    @After
    public void forgetAppSingletons() throws Exception {
        // mInstance is private, hence the reflection; with it null, the next getInstance call
        // builds a new manager with no receivers.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The remaining statics are cleared by plain assignment; any left set would carry one
        // test's values into the next.
        App.mInstance = null;
        App.mainActivity = null;
        App.databaseAdapter = null;
        App.appPreferences = null;
        RequestTaskLoginHttps.logoUrl = null;
        RequestTaskSyncHttps.user_logo = null;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fixed 15 s deadline. Each pass runs queued main-thread work, checks the condition, then
        // sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition that turned true during the final
        // sleep still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** A handler that records every status code a request task sends. */
    public static class Codes extends Handler {
        public final List<Integer> seen = new ArrayList<>();

        public Codes() {
            // Bound to the main looper, so messages are recorded only when waitFor idles that
            // looper.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            seen.add(msg.what);
        }

        /**
         * Waits until the latest code is one of finals and returns it; earlier codes do not count.
         * For example, seen [101, 200] with finals (200, 2) returns 200, while [200, 101] keeps
         * waiting.
         */
        public int await(int... finals) throws Exception {
            waitFor(() -> last() != null && contains(finals, last()));
            return last();
        }

        Integer last() {
            // null while nothing has arrived, which await's condition checks before comparing.
            return seen.isEmpty() ? null : seen.get(seen.size() - 1);
        }

        private static boolean contains(int[] codes, int code) {
            for (int c : codes) {
                if (c == code) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Created once and never closed, so every later call returns the same port.
     */
    private static ServerSocket silent;

    /** The https URL of a server on loopback that takes connections and never answers. */
    public static synchronized String silentServer() throws Exception {
        if (silent == null) {
            // Port 0 lets the system pick a free port; the socket binds to loopback only, with a
            // backlog of 50.
            silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            // Accepted sockets are kept reachable here and never read or written, so clients stay
            // connected without an answer.
            List<Socket> held = new ArrayList<>();
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        held.add(silent.accept());
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            // Daemon, so this thread does not keep the JVM alive after the tests.
            accept.setDaemon(true);
            accept.start();
        }
        // Any HTTPS client waits here for a TLS handshake reply that never comes, so requests end
        // by their own timeout.
        return "https://127.0.0.1:" + silent.getLocalPort();
    }

    /** Points the app at silentServer(), sends one request and returns the status it ends in. */
    public static int statusFromSilentServer(Consumer<Codes> request) throws Exception {
        // The change lasts until the next test's @Before sets the URL back.
        App.server_url_https = silentServer() + "/android/user";
        Codes codes = new Codes();
        request.accept(codes);
        return codes.await(200, 2, 4, 103, 290, 999);
    }

    /** Signs the seeded user in through the app's own login task, as LoginActivity does. */
    public static void signIn() throws Exception {
        Codes codes = new Codes();
        App.getInstance().sendLogin(codes, LOGIN, PASSWORD);
        // The returned code is not checked; a failed login shows up as the next wait timing out.
        codes.await(200, 2, 3, 4, 5, 102, 103, 290, 999);
        // Success is judged by the App leaving guest state.
        waitFor(() -> !App.getInstance().isGuest());
    }

    /** Starts the launcher activity as a signed-in user and waits for its first sync to end. */
    public static MainActivity startSignedIn() throws Exception {
        // setup() takes the activity through create, start and resume, including its first layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the stored update time is more than one character long and the App dialog is
        // closed.
        waitFor(() -> App.getAppPreferencesInstance().getUpdateTime().length() > 1
                && !App.getInstance().dialog.isShowing());
        return main;
    }

    /** The texts of the visible TextViews (buttons and edits included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint: an empty field with hint "Phone" gives "[Phone]", and a view
            // with neither adds nothing.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view of a type under a view (itself included), depth first; null if none. */
    public static <T extends View> T first(View view, Class<T> type) {
        // Pre-order: a parent is checked before its children, and earlier children before later
        // ones.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws a view as the screen shows it into a PNG file. */
    public static void png(View root, File file) throws Exception {
        // A view not yet laid out is first measured and laid out at exactly 480x800; a view
        // already laid out keeps its size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the parent folders first; a file with no parent directory fails here with
        // NullPointerException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
