package app.broker;

import static testsupport.TestSession.idleUntil;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSession;

/** The account screens' way in (signed in, the main screen, its menu entry), their rows and dialogs. */
final class AccountScreens {
    private AccountScreens() {
    }

    /** The view of the screen that the main screen's menu entry shows to the user. */
    static View open(String mobile, String password, int menuItem) throws Exception {
        TestSession.signIn(mobile, password);
        return TestSession.menu(TestSession.mainScreen(), menuItem).requireView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The list's rows as laid out on screen; waits until there are that many. */
    static List<View> rows(View root, int listId, int count) throws InterruptedException {
        List<View> out = new ArrayList<>();
        idleUntil(() -> {
            RecyclerView list = root.findViewById(listId);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != count) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            out.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                out.add(list.getChildAt(i));
            }
            return out.size() == count;
        });
        return out;
    }

    /** The latest shown dialog that holds the view (a form or a confirmation). */
    static Dialog dialogWith(int viewId) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                    found[0] = shown.get(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the spinner's list from the stand-in, picks the entry with that label and lets the lists it loads arrive. */
    static void pick(Spinner spinner, String label) throws InterruptedException {
        idleUntil(() -> spinner.getAdapter() != null && indexOf(spinner, label) >= 0);
        spinner.setSelection(indexOf(spinner, label));
        TestSession.settle();
    }

    private static int indexOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }
}
