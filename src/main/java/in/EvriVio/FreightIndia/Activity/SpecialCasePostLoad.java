/*
 * Inflates the special-case load-posting layout after AppUtil.setLocale. It then looks up the
 * length, breadth and height inputs, the image container, the add-images view and the submit
 * button; nothing in this class attaches listeners to them or reads them.
 */
package in.EvriVio.FreightIndia.Activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.rengwuxian.materialedittext.MaterialEditText;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

public class SpecialCasePostLoad extends AppCompatActivity {

    /**
     * All six view fields stay null until onCreate has run its findViewById lookups.
     */
    MaterialEditText lengthInput, breadthInput, heightInput;
    LinearLayout imageContainer;
    ImageView addImagesView;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.special_case_post_a_load);

        lengthInput = (MaterialEditText) findViewById(R.id.lengthEdit);
        breadthInput = (MaterialEditText) findViewById(R.id.breadthEdit);
        heightInput = (MaterialEditText) findViewById(R.id.heightEdit);

        imageContainer = (LinearLayout) findViewById(R.id.image_container);

        addImagesView = (ImageView) findViewById(R.id.addImages);

        submitButton = (Button) findViewById(R.id.PSubmit);

    }
}
