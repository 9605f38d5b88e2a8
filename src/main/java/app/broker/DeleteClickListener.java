/*
 * Opens a confirmation dialog for deleting one assigned transporter when a row's delete button is
 * tapped. The adapter and position are fixed when the row is bound. The dialog's OK button gets a
 * ConfirmDeleteListener holding this listener and the dialog, and the cancel button just cancels
 * the dialog.
 */
package app.broker;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import in.EvriVio.FreightIndia.R;


class DeleteClickListener implements View.OnClickListener {
    final TransporterAssignFragment.TransporterAdapter adapter;
    final int position;

    @Override
    public void onClick(View view) {
        Dialog dialog = new Dialog(adapter.fragment.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_assign_transporter_dialog);

        TextView title = dialog.findViewById(com.karumi.dexter.R.id.title);
        title.setText(adapter.fragment.getString(R.string.delete_assign_transporter));

        TextView info = dialog.findViewById(R.id.dialog_info);
        // For a transporter named N, the text is the are_you_sure string, a space, N and a
        // question mark.
        info.setText(adapter.fragment.getText(R.string.are_you_sure) + " " + adapter.transporters.get(position).name + "?");

        Button okButton = dialog.findViewById(R.id.dialog_ok);

        okButton.setOnClickListener(new ConfirmDeleteListener(this, dialog));

        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(view1 -> dismissDialog(dialog, view1));

        dialog.show();
    }

    DeleteClickListener(TransporterAssignFragment.TransporterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.cancel();
    }
}
