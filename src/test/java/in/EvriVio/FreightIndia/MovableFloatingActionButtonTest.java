package in.EvriVio.FreightIndia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovableFloatingActionButtonTest {

    private static void touch(MovableFloatingActionButton button, int action, float x, float y) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void aShortTouchClicksAndADragDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout parent = new FrameLayout(activity);
        MovableFloatingActionButton button = new MovableFloatingActionButton(activity);
        parent.addView(button);
        AtomicInteger clicks = new AtomicInteger();
        button.setOnClickListener(v -> clicks.incrementAndGet());

        touch(button, MotionEvent.ACTION_DOWN, 100, 200);
        touch(button, MotionEvent.ACTION_UP, 108, 195);
        assertEquals(1, clicks.get());

        touch(button, MotionEvent.ACTION_DOWN, 100, 200);
        touch(button, MotionEvent.ACTION_MOVE, 112, 200);
        touch(button, MotionEvent.ACTION_UP, 112, 200);
        assertEquals(1, clicks.get());
    }
}
