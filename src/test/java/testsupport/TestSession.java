package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import api.ApiClient;

import apiserver.ApiServer;
import apiserver.Store;

import app.session.PrefsManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.LoginActivity;
import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared start of a test: the API stand-in with its seed records, the app state of a fresh
 * install, and a signed-in session as the app's own login leaves it.
 */
public final class TestSession {
    /** Seeded users (stubs/api-server/seed.json): mobile number and password. */
    public static final String TRANSPORTER = "9876543210", TRANSPORTER_PASSWORD = "Trans@123";
    public static final String CUSTOMER = "9812345678", CUSTOMER_PASSWORD = "Cust@123";
    public static final String UNPAID = "9123456780", UNPAID_PASSWORD = "New@1234";

    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private TestSession() {
    }

    /**
     * A fresh install against freshly seeded records: starts the API stand-in (once) and resets
     * its records, points AppUtil.prefs at this test's Application (Robolectric gives each test a
     * new one) and initialises Firebase with stand-in options, as google-services would on a device.
     * Requests an earlier test left on their way are answered first, against that test's records
     * and prefs, so that no late answer (an unauthorised session's logout) lands in this test.
     */
    public static Application begin() throws Exception {
        System.loadLibrary("native-lib");
        ApiServer.startOnce();
        settle();
        Store.reset();
        Application app = RuntimeEnvironment.getApplication();
        AppUtil.prefs = new PrefsManager(app);
        AppUtil.prefs.clear(); // a second begin() in one test starts afresh too
        // FileProvider keeps each authority's roots for the process; this test has its own files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("stand-in").setApiKey("stand-in").build());
        return app;
    }

    /**
     * begin(), the first run done (language, permissions, welcome pages), then signs the user in
     * through LoginActivity (mobile number, then password), and returns AppUtil.prefs as that
     * login left them. An unpaid user stays unpaid.
     */
    public static PrefsManager signIn(String mobile, String password) throws Exception {
        begin();
        return logIn(mobile, password);
    }

    /** As signIn, on this test's records as they stand: another user signs in on the same device. */
    public static PrefsManager logIn(String mobile, String password) throws Exception {
        settle();
        AppUtil.prefs.clear();
        AppUtil.prefs.setSavedLocale("en");
        AppUtil.prefs.setIsFirstTimeUser(true);
        AppUtil.prefs.setIsFirstWelcomeUser(true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        ((TextView) login.findViewById(R.id.userName)).setText(mobile);
        idleUntil(() -> login.findViewById(R.id.passwordLL).getVisibility() == View.VISIBLE);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        idleUntil(() -> AppUtil.prefs.getHasLoggedIn());
        controller.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the login's own start of the main screen
        return AppUtil.prefs;
    }

    /** Builds and shows the screen as Android would; closeScreens() closes it again. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    /**
     * Builds and shows, as Android would, the next activity the app asked for; intents without a
     * class (the system's permission dialog) are the system's to show.
     */
    public static Activity startNext() throws Exception {
        Intent intent;
        do {
            idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The main screen as the login opens it (extra ID), its role's dashboard shown and loaded. */
    public static NavigationDrawer mainScreen() throws InterruptedException {
        NavigationDrawer main = start(NavigationDrawer.class, new Intent(RuntimeEnvironment.getApplication(), NavigationDrawer.class)
                .putExtra("ID", AppUtil.prefs.getUserId()));
        settle();
        return main;
    }

    /** Picks the main screen's menu entry and returns the screen it shows in content_frame, loaded. */
    public static Fragment menu(NavigationDrawer main, int itemId) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
        return content(main);
    }

    /** Picks the main screen's menu entry and shows its screen at once, before any answer on its way is handled. */
    public static Fragment show(NavigationDrawer main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return content(main);
    }

    /** The screen the main screen shows now in content_frame (a dashboard tile replaces it). */
    public static Fragment content(NavigationDrawer main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** For a test's @After: lets the last answers arrive, then closes the screens start() showed. */
    public static void closeScreens() throws InterruptedException {
        settle();
        for (ActivityController<?> controller : STARTED) {
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /**
     * Waits until no API request is on its way and the main looper has delivered every answer, so
     * that none arrives after the test (in the next test's main looper, on a closed screen).
     */
    public static void settle() throws InterruptedException {
        Dispatcher requests = ((OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        idleUntil(() -> requests.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Types the city into a filter's city field and picks it from the suggestions once they have come. */
    public static void pickCity(AutoCompleteTextView field, String city) throws InterruptedException {
        idleUntil(() -> field.getAdapter().getCount() > 0);
        field.setText(city);
        ListView suggestions = new ListView(field.getContext());
        suggestions.setAdapter(field.getAdapter());
        @SuppressWarnings("unchecked") int position = ((ArrayAdapter<String>) field.getAdapter()).getPosition(city);
        field.getOnItemClickListener().onItemClick(suggestions, null, position, position);
    }

    /**
     * A local server that takes requests and never answers: a request stays on its way until the
     * server is closed, and closing it fails the request as a lost connection.
     */
    public static ServerSocket silentServer() throws IOException {
        return new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** The endpoint's address on the silent server. */
    public static String silentAddress(ServerSocket silent, String endpoint) {
        return "http://127.0.0.1:" + silent.getLocalPort() + "/" + endpoint;
    }

    /** Runs the main looper (where API answers arrive) until the condition holds, up to 10 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            Thread.sleep(20);
        }
    }

    /** Clicks the view and waits until a new dialog (no progress dialog) is showing. */
    public static Dialog clickForDialog(View view) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The title of an error alert (a SweetAlertDialog). */
    public static String alertTitle(Dialog alert) {
        return text(alert, cn.pedant.SweetAlert.R.id.title_text);
    }

    public static View confirmButton(Dialog alert) {
        return ((SweetAlertDialog) alert).findViewById(cn.pedant.SweetAlert.R.id.confirm_button);
    }

    public static View cancelButton(Dialog alert) {
        return ((SweetAlertDialog) alert).findViewById(cn.pedant.SweetAlert.R.id.cancel_button);
    }
}
