package in.EvriVio.FreightIndia.loadboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the load board and quotation tests. */
public final class Screens {
    private Screens() {
    }

    /** Starts the screen; its first frame (where it empties its list) runs before its request is answered. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null);
        screen.visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.resume().postResume().get();
    }

    /** The laid-out view of a list row. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
