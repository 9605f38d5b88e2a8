import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.fragments.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/**
 * The start command (README: mvn -B test -Dtest=StartApp): the API stand-in and native-lib, then
 * the launcher Splash as Android starts it on a first run, followed through the app's own screens
 * as a user would go: language (English), permissions (allowed), welcome pages, login as the
 * seeded transporter, terms, main screen and its menu, then two of the menu's entries. Each screen
 * is printed (class, visible texts) and saved as target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int count;

    @Test
    public void start() throws Exception {
        TestSession.begin();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        show(Robolectric.buildActivity(Splash.class, launch).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog language = show(ShadowDialog.getLatestDialog(), "language dialog");
        for (RadioButton radio : views(language.getWindow().getDecorView(), RadioButton.class)) {
            radio.setChecked(radio.getText().toString().equals("English"));
        }
        language.findViewById(R.id.ok).performClick();

        Activity permissions = next();
        permissions.findViewById(R.id.getStart).performClick();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permissions.onRequestPermissionsResult(10, asked, granted);

        next();
        Activity welcome = next();
        for (int page = 0; page < 3; page++) {
            welcome.findViewById(R.id.btn_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        Activity login = next();
        ((TextView) login.findViewById(R.id.userName)).setText(TestSession.TRANSPORTER);
        TestSession.idleUntil(() -> login.findViewById(R.id.passwordLL).getVisibility() == View.VISIBLE);
        ((TextView) login.findViewById(R.id.password)).setText(TestSession.TRANSPORTER_PASSWORD);
        show(login);
        login.findViewById(R.id.login).performClick();
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.agree_button) != null);
        show(ShadowDialog.getLatestDialog(), "terms dialog").findViewById(R.id.agree_button).performClick();

        Activity main = next();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        show(main);
        for (int entry : new int[] {R.id.nav_transporter_profile, R.id.nav_manage_truck}) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false); // at once, for the picture
            TestSession.settle();
            Fragment screen = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
            save(screen.getClass().getSimpleName(), main.getWindow().getDecorView());
        }
    }

    /** Starts the activity the app asked for, as Android would, and shows it. */
    private Activity next() throws Exception {
        return show(TestSession.startNext());
    }

    private Activity show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private Dialog show(Dialog dialog, String name) throws Exception {
        save(name, dialog.getWindow().getDecorView());
        return dialog;
    }

    /** Prints the screen's visible texts and saves it as a PNG, which must not be one colour. */
    private void save(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            boolean secret = view.getTransformationMethod() instanceof PasswordTransformationMethod;
            CharSequence text = view.getText().length() > 0 && !secret ? view.getText() : view.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString().replace('\n', ' '));
            }
        }
        System.out.println("== " + name + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++count, name.replace(' ', '-')));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (Arrays.stream(pixels).distinct().count() < 2) {
            throw new AssertionError(file + " is blank");
        }
    }

    /** The shown views of the given type under root, in drawing order. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
