// Stand-in for the Places SDK (not served on Maven Central here): a place search box. Google's
// place search needs its servers; this plain box takes the typed place (", " separates the place
// from the rest of its address) and reports it to the listener when the keyboard's action is pressed.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

public class AutocompleteSupportFragment extends Fragment {
    private EditText box;
    private CharSequence text = "";
    private CharSequence hint = "Search place";
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        box = new EditText(inflater.getContext());
        box.setSingleLine(true);
        box.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        box.setHint(hint);
        box.setText(text);
        box.setOnEditorActionListener((v, actionId, event) -> {
            String typed = box.getText().toString().trim();
            if (typed.isEmpty() || listener == null) {
                return false;
            }
            int comma = typed.indexOf(',');
            String name = comma < 0 ? typed : typed.substring(0, comma).trim();
            listener.onPlaceSelected(Place.builder().setName(name).setAddress(typed).build());
            return true;
        });
        return box;
    }

    public AutocompleteSupportFragment setText(CharSequence text) {
        this.text = text;
        if (box != null) {
            box.setText(text);
        }
        return this;
    }

    public AutocompleteSupportFragment setHint(CharSequence hint) {
        this.hint = hint;
        if (box != null) {
            box.setHint(hint);
        }
        return this;
    }

    public AutocompleteSupportFragment setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
        return this;
    }
}
