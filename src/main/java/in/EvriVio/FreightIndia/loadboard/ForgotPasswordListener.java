/*
 * Opens a dialog built from add_load_post_condition_popup when a row's button is clicked. Its
 * Submit button sends the accept request for the row at position, and its Cancel button only
 * dismisses the dialog. PostSubmitListener and PostResponseCallback later reach the adapter,
 * position and view holder stored here, so that on success they can hide the row's quote button
 * and dismiss this dialog.
 */
package in.EvriVio.FreightIndia.loadboard;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import in.EvriVio.FreightIndia.R;

class ForgotPasswordListener implements View.OnClickListener {

    final LoadBoard.LoadAdapter adapter;
    final int position;
    final LoadBoard.LoadAdapter.LoadViewHolder holder;

    ForgotPasswordListener(LoadBoard.LoadAdapter adapter, int position, LoadBoard.LoadAdapter.LoadViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {


        PostConditionDialog cdd = new PostConditionDialog(adapter.board.activity);
        cdd.setTitle("Forgot Password");
        cdd.show();
        // Starts from the shown window's current attributes so that only the size changes: full
        // screen width, and a height that wraps the popup content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = cdd.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    class PostConditionDialog extends Dialog {

        final Button submitButton, cancelButton;
        final Context context;


        public PostConditionDialog(Context context) {
            super(context);
            this.context = context;
            setContentView(R.layout.add_load_post_condition_popup);

            submitButton = findViewById(R.id.btnSubmit);
            cancelButton = findViewById(R.id.btnCancel);

            // Passing both this dialog and the outer listener lets the submit path dismiss the
            // dialog later and reach the adapter, position and holder.
            submitButton.setOnClickListener(new PostSubmitListener(PostConditionDialog.this, ForgotPasswordListener.this));
            cancelButton.setOnClickListener(view -> {
                PostConditionDialog.this.dismissDialog(view);
            });


        }


        private void dismissDialog(View v) {
            this.dismiss();

        }

    }
}
