// Stand-in for the retired Play services Places API (not served on Maven Central here): the place
// search screen. One box; the keyboard's action returns the position typed as
// "latitude,longitude", or RESULT_ERROR with a message when it cannot be read.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class PlaceAutocompleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText box = new EditText(this);
        box.setSingleLine(true);
        box.setHint("latitude,longitude");
        box.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        box.setOnEditorActionListener((v, actionId, event) -> {
            String[] parts = box.getText().toString().split(",");
            try {
                setResult(RESULT_OK, new Intent()
                        .putExtra(PlaceAutocomplete.LATITUDE, Double.parseDouble(parts[0].trim()))
                        .putExtra(PlaceAutocomplete.LONGITUDE, Double.parseDouble(parts[1].trim())));
            } catch (RuntimeException e) {
                setResult(PlaceAutocomplete.RESULT_ERROR, new Intent().putExtra(PlaceAutocomplete.ERROR, "Type latitude,longitude"));
            }
            finish();
            return true;
        });
        setContentView(box);
    }
}
