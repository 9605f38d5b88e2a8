package in.EvriVio.FreightIndia.SearchableSpinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A spinner whose click opens a dialog titled by setTitle, with a search box above the
 * adapter's items (shown by toString). Typing narrows the list to items containing the text;
 * tapping one selects it. The button named by setPositiveButton closes the dialog.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title;
    private String positiveButton = "Close";

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return super.performClick();
        }
        final List<String> all = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.add(String.valueOf(adapter.getItem(i)));
        }
        final List<Integer> shown = new ArrayList<>();
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        fill(all, "", shown, listAdapter);
        EditText search = new EditText(getContext());
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positiveButton, null)
                .create();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fill(all, s.toString(), shown, listAdapter);
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shown.get(position));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }

    /** Lists the items containing query (any case); shown keeps their positions in the adapter. */
    private static void fill(List<String> all, String query, List<Integer> shown, ArrayAdapter<String> listAdapter) {
        String text = query.toLowerCase(Locale.ROOT);
        shown.clear();
        listAdapter.clear();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).toLowerCase(Locale.ROOT).contains(text)) {
                shown.add(i);
                listAdapter.add(all.get(i));
            }
        }
    }
}
