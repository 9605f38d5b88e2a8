package transporter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * A multi-select list of transporters. Done hands the ticked ids, their names and the names
 * joined by ", " to the SelectionListener, when the count lies between the minimum and maximum
 * selection; Cancel calls onCancel. The ids set with setSelectedIds start ticked. Callers name
 * some setters and the selection hook differently; those forms are plain delegates.
 */
public class TransporterPickerDialog extends DialogFragment {

    /** Hears the choice; override onSelected or onSelectionChanged, whichever name you use. */
    public interface SelectionListener {
        default void onSelected(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String names) {
        }

        default void onSelectionChanged(ArrayList<Integer> selectedIds, ArrayList<String> selectedNames, String names) {
        }

        void onCancel();
    }

    private String title = "";
    private float titleSize = 20f;
    private String doneText = "Done";
    private String cancelText = "Cancel";
    private int minSelection = 0;
    private int maxSelection = Integer.MAX_VALUE;
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private ArrayList<Transporter> items = new ArrayList<>();
    private SelectionListener listener;

    public TransporterPickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TransporterPickerDialog setTitleSize(float titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public TransporterPickerDialog setDoneText(String doneText) {
        this.doneText = doneText;
        return this;
    }

    public TransporterPickerDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public TransporterPickerDialog setMinSelection(int minSelection) {
        this.minSelection = minSelection;
        return this;
    }

    public TransporterPickerDialog setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
        return this;
    }

    public TransporterPickerDialog setSelectedIds(ArrayList<Integer> selectedIds) {
        this.selectedIds = selectedIds == null ? new ArrayList<>() : selectedIds;
        return this;
    }

    public TransporterPickerDialog setItems(ArrayList<Transporter> items) {
        this.items = items;
        return this;
    }

    public TransporterPickerDialog setSelectionListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public TransporterPickerDialog setDoneLabel(String doneText) {
        return setDoneText(doneText);
    }

    public TransporterPickerDialog setCancelLabel(String cancelText) {
        return setCancelText(cancelText);
    }

    public void showPicker(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[items.size()];
        final boolean[] checked = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getName();
            checked[i] = selectedIds.contains(items.get(i).getId());
        }
        TextView titleView = new TextView(requireContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        titleView.setPadding(40, 30, 40, 10);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setCustomTitle(titleView)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(doneText, null)
                .setNegativeButton(cancelText, (d, which) -> {
                    if (listener != null) listener.onCancel();
                })
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            ArrayList<Integer> ids = new ArrayList<>();
            ArrayList<String> chosen = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(checked[i]);
                if (checked[i]) {
                    ids.add(items.get(i).getId());
                    chosen.add(items.get(i).getName());
                }
            }
            if (ids.size() < minSelection || ids.size() > maxSelection) {
                Toast.makeText(requireContext(), "Select between " + minSelection + " and " + maxSelection, Toast.LENGTH_SHORT).show();
                return;
            }
            selectedIds = ids;
            if (listener != null) {
                String joined = String.join(", ", chosen);
                listener.onSelected(ids, chosen, joined);
                listener.onSelectionChanged(ids, chosen, joined);
            }
            dismiss();
        }));
        return dialog;
    }
}
