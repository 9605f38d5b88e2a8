package listener;

import android.view.View;

/**
 * A click listener whose subclasses override one of the hooks below, under the name they use;
 * a click runs each hook, and the ones not overridden do nothing.
 */
public abstract class ClickHandler implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClicked(view);
        handleClick(view);
        onClicked(view);
        onSingleClick(view);
        onSafeClick(view);
    }

    public void onViewClicked(View view) {
    }

    public void handleClick(View view) {
    }

    public void onClicked(View view) {
    }

    public void onSingleClick(View view) {
    }

    public void onSafeClick(View view) {
    }
}
