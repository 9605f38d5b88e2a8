package in.EvriVio.FreightIndia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Drags inside its parent when moved; a touch that ends within 10 px of where it went down on both
 * axes counts as a click instead.
 */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    private float offsetX, offsetY;
    private float downRawX, downRawY;

    public MovableFloatingActionButton(Context context) {
        super(context);
        setupTouchListener();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    private void setupTouchListener() {
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // Record the initial touch position
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            // Calculate the initial offset
            offsetX = view.getX() - downRawX;
            offsetY = view.getY() - downRawY;
            return true; // Consume the event
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Calculate the new position while keeping the view within the parent bounds
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            View viewParent = (View) view.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            // Calculate new position based on touch movement
            float newX = Math.max(0, event.getRawX() + offsetX);
            float newY = Math.max(0, event.getRawY() + offsetY);

            // Ensure the view stays within the parent bounds
            newX = Math.min(parentWidth - viewWidth, newX);
            newY = Math.min(parentHeight - viewHeight, newY);

            // Update the view's position
            view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();

            return true; // Consume the event
        } else if (action == MotionEvent.ACTION_UP) {
            // Check if the movement is below a certain threshold to count as a click
            float upRawX = event.getRawX();
            float upRawY = event.getRawY();
            float deltaX = upRawX - downRawX;
            float deltaY = upRawY - downRawY;

            // Example: down at (100,200), up at (108,195) clicks; up at (112,200) is a drag and is
            // consumed silently.
            if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                return performClick(); // Perform the click action if the gesture is within the threshold
            }
            return true; // Consume the event if it's a movement
        }

        // Any other action, such as cancel, goes to the button's own handling.
        return super.onTouchEvent(event);
    }
}
