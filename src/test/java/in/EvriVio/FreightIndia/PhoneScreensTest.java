package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import in.EvriVio.FreightIndia.NavigationDrawer.NavigationDrawer;
import in.EvriVio.FreightIndia.fragments.Splash;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/**
 * The app on a phone of 360 × 740 dp, reached by touch from the launcher as the start command
 * goes: first run, login as the seeded transporter, then each dashboard tile and each menu entry.
 * Each screen on the way shows its controls with a size, on the screen, and each touch reaches
 * the control it is aimed at. Native graphics need a Robolectric sandbox of their own, and
 * native-lib loads in one class loader per JVM, so the walk runs in a JVM of its own.
 */
public class PhoneScreensTest {

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartShowsItsControlsOnThePhone() throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Xmx2g",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("robolectric.") || key.equals("java.library.path")) {
                command.add("-D" + key + "=" + System.getProperty(key));
            }
        }
        try (ServerSocket free = new ServerSocket(0)) { // the API stand-in of this JVM keeps its port
            command.add("-Dapi.base.url=http://127.0.0.1:" + free.getLocalPort() + "/");
        }
        command.addAll(Arrays.asList(JUnitCore.class.getName(), Walk.class.getName()));
        Process walk = new ProcessBuilder(command).inheritIO().start();
        assertTrue("the walk did not end", walk.waitFor(10, TimeUnit.MINUTES));
        assertEquals("the walk failed (its report is above)", 0, walk.exitValue());
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Walk {
        private final List<String> faults = new ArrayList<>();

        @Test
        public void walk() throws Exception {
            TestSession.begin();
            shown(Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Dialog language = shown(ShadowDialog.getLatestDialog());
            for (View radio : views(language.getWindow().getDecorView())) {
                if (radio instanceof CompoundButton && ((TextView) radio).getText().toString().equals("English")) {
                    tap(radio);
                }
            }
            tap(language.findViewById(R.id.ok));

            Activity permissions = next();
            tap(permissions.findViewById(R.id.getStart));
            String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            int[] granted = new int[asked.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            permissions.onRequestPermissionsResult(10, asked, granted);
            next();
            Activity welcome = next();
            for (int page = 0; page < 3; page++) {
                tap(welcome.findViewById(R.id.btn_next));
            }

            Activity login = next();
            ((TextView) login.findViewById(R.id.userName)).setText(TestSession.TRANSPORTER);
            TestSession.idleUntil(() -> login.findViewById(R.id.passwordLL).isShown());
            ((TextView) login.findViewById(R.id.password)).setText(TestSession.TRANSPORTER_PASSWORD);
            tap(shown(login).findViewById(R.id.login));
            TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.agree_button) != null);
            tap(shown(ShadowDialog.getLatestDialog()).findViewById(R.id.agree_button));

            NavigationDrawer main = (NavigationDrawer) next();
            for (int tile = 0; tile < tiles(main).size(); tile++) { // one touch: a tile
                tap(tiles(main).get(tile));
                leave(main);
            }
            NavigationView menu = main.findViewById(R.id.nav_view);
            for (int i = 0; i < menu.getMenu().size(); i++) { // two touches: the menu button, then an entry
                MenuItem entry = menu.getMenu().getItem(i);
                if (!entry.isVisible() || entry.getItemId() == R.id.nav_logout) {
                    continue;
                }
                tap(navigationButton(main));
                tap(menuEntry(menu, entry));
                leave(main);
            }
            assertTrue(String.join("; ", faults), faults.isEmpty());
        }

        /** The dashboard's tiles and links. */
        private static List<View> tiles(NavigationDrawer main) {
            List<View> tiles = new ArrayList<>();
            for (View view : views(main.findViewById(R.id.content_frame))) {
                if (view.isClickable()) {
                    tiles.add(view);
                }
            }
            return tiles;
        }

        /** Checks what the last touch opened (an activity, a dialog or the main screen's content), then goes back to the dashboard. */
        private void leave(NavigationDrawer main) throws Exception {
            TestSession.settle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                TestSession.settle();
                shown(screen).finish();
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    shown(dialog).dismiss();
                }
            }
            shown(main);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
            TestSession.menu(main, R.id.nav_home);
        }

        private static View navigationButton(Activity main) {
            for (View view : views(main.findViewById(R.id.tool_bar))) {
                if (view instanceof ImageView && view.isClickable()) {
                    return view;
                }
            }
            throw new AssertionError("the toolbar has no menu button");
        }

        /** The drawer's row for the entry, scrolled into view as a user would. */
        private static View menuEntry(NavigationView menu, MenuItem entry) {
            RecyclerView rows = (RecyclerView) menu.getChildAt(0);
            for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
                rows.scrollToPosition(position);
                layOut(menu.getRootView());
                for (View row : views(rows)) {
                    if (row instanceof TextView && entry.getTitle().toString().contentEquals(((TextView) row).getText())) {
                        return (View) row.getParent(); // the row that takes the touch
                    }
                }
            }
            throw new AssertionError("the menu shows no row for " + entry.getTitle());
        }

        /** Starts the activity the app asked for last, as Android would. */
        private Activity next() throws Exception {
            return shown(TestSession.startNext());
        }

        private Activity shown(Activity activity) {
            check(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            return activity;
        }

        private Dialog shown(Dialog dialog) {
            check(dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            return dialog;
        }

        /**
         * Every control and text the screen shows has a size, lies across the screen's width (and
         * height, outside a scrolling list) and is what a touch at its centre reaches.
         */
        private void check(String screen, View root) {
            layOut(root);
            for (View view : views(root)) {
                boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0
                        || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
                if (!control || view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                    continue;
                }
                String name = screen + " " + view + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
                Rect place = place(view);
                fault(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
                boolean across = scrolls(view, true) ? view.getWidth() <= root.getWidth() : place.left >= 0 && place.right <= root.getWidth();
                boolean down = scrolls(view, false) || place.top >= 0 && place.bottom <= root.getHeight();
                boolean scrolledOut = visible(view).isEmpty() && (scrolls(view, true) || scrolls(view, false));
                fault(name + " is off the screen at " + place, scrolledOut || across && down);
                if (view.isClickable() && visible(view).contains(place.centerX(), place.centerY())) {
                    View reached = reached(root, place.centerX(), place.centerY());
                    fault(name + " is covered by " + reached, reached == view || isAbove(reached, view) || isAbove(view, reached));
                }
            }
        }

        private void fault(String fault, boolean fine) {
            if (!fine) {
                faults.add(fault);
            }
        }

        /** Touches the view at its centre, as a finger would, and checks that the touch reached it. */
        private static void tap(View view) throws InterruptedException {
            View root = view.getRootView();
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            layOut(root);
            Rect place = place(view);
            assertTrue(view + " is 0 px or off the screen at " + place, view.isShown() && !place.isEmpty()
                    && new Rect(0, 0, root.getWidth(), root.getHeight()).contains(place));
            boolean[] clicked = {false};
            View.AccessibilityDelegate own = view.getAccessibilityDelegate();
            view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void sendAccessibilityEvent(View host, int eventType) {
                    clicked[0] |= eventType == AccessibilityEvent.TYPE_VIEW_CLICKED;
                    if (own != null) {
                        own.sendAccessibilityEvent(host, eventType);
                    }
                }
            });
            long now = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, place.exactCenterX(), place.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, place.exactCenterX(), place.exactCenterY(), 0));
            shadowOf(Looper.getMainLooper()).idle();
            view.setAccessibilityDelegate(own);
            assertTrue("a touch at the centre of " + view + " did not reach it", clicked[0]);
            TestSession.settle();
        }

        /** Runs the next frames: layout, and the drawing that moves a sliding drawer. */
        private static void layOut(View root) {
            Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                root.draw(new Canvas(frame));
            }
        }

        private static Rect place(View view) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
        }

        /** The part of the view that its parents leave visible. */
        private static Rect visible(View view) {
            Rect seen = place(view);
            for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
                if (!seen.intersect(place((View) parent))) {
                    return new Rect();
                }
            }
            return seen;
        }

        /** Whether a parent scrolls the view across (a pager, tabs, a horizontal list) or down (a scroll view, a list). */
        private static boolean scrolls(View view, boolean across) {
            for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
                if (across ? parent instanceof HorizontalScrollView || parent instanceof ViewPager
                        || parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager().canScrollHorizontally()
                        : parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof AbsListView
                        || parent instanceof RecyclerView && ((RecyclerView) parent).getLayoutManager().canScrollVertically()) {
                    return true;
                }
            }
            return false;
        }

        private static boolean isAbove(View ancestor, View view) {
            for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
                if (parent == ancestor) {
                    return true;
                }
            }
            return false;
        }

        /** The view that takes a touch at (x, y): the last drawn one there, as ViewGroup dispatches it. */
        private static View reached(View view, int x, int y) {
            if (view.getVisibility() != View.VISIBLE || !place(view).contains(x, y)) {
                return null;
            }
            if (view instanceof ViewGroup) {
                for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                    View child = reached(((ViewGroup) view).getChildAt(i), x, y);
                    if (child != null) {
                        return child;
                    }
                }
            }
            return view.isClickable() ? view : null;
        }

        /** The shown views under root, root first. */
        private static List<View> views(View root) {
            List<View> found = new ArrayList<>();
            if (root.getVisibility() == View.VISIBLE) {
                found.add(root);
                for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(views(((ViewGroup) root).getChildAt(i)));
                }
            }
            return found;
        }
    }
}
