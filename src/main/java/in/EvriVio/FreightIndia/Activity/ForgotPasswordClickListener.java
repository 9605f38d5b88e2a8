/*
 * Opens a popup for one list row of AddLoadPostNotification.LoadPostAdapter when that row's view
 * is clicked. The listener holds the adapter, the prefs, the row position and the view holder. The
 * popup's submit and cancel listeners receive both the popup and this listener, so
 * SubmitClickListener and AcceptConditionCallback reach the activity, the row data and the row
 * button through it.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import app.session.PrefsManager;

import in.EvriVio.FreightIndia.R;

class ForgotPasswordClickListener
implements View.OnClickListener {
    final AddLoadPostNotification.LoadPostAdapter adapter;
    final PrefsManager prefs;
    final int position;
    final AddLoadPostNotification.LoadPostAdapter.LoadPostViewHolder holder;

    @Override
    public void onClick(View view) {
        // A new popup is built on each click, using the adapter's context.
        ConditionPopupDialog conditionPopupDialog = new ConditionPopupDialog(this.adapter.context);
        conditionPopupDialog.setTitle("Forgot Password");
        conditionPopupDialog.show();
        // The window attributes are copied after show() and only the width and height change: -1
        // is MATCH_PARENT and -2 is WRAP_CONTENT, so the popup spans the screen width and fits its
        // content in height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = conditionPopupDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
    }

    ForgotPasswordClickListener(AddLoadPostNotification.LoadPostAdapter loadPostAdapter, PrefsManager prefsManager, int n, AddLoadPostNotification.LoadPostAdapter.LoadPostViewHolder loadPostViewHolder) {
        this.adapter = loadPostAdapter;
        this.prefs = prefsManager;
        this.position = n;
        this.holder = loadPostViewHolder;
    }

    class ConditionPopupDialog
    extends Dialog {
        final Context context;
        final Button submitButton;
        final Button cancelButton;

        public ConditionPopupDialog(Context context) {
            super(context);

            this.context = context;

            setContentView(R.layout.add_load_post_condition_popup);
            this.submitButton = findViewById(R.id.btnSubmit);
            this.cancelButton = findViewById(R.id.btnCancel);

            this.submitButton.setOnClickListener(new SubmitClickListener(this, ForgotPasswordClickListener.this));
            this.cancelButton.setOnClickListener(new CancelClickListener(this, ForgotPasswordClickListener.this));
        }
    }
}
