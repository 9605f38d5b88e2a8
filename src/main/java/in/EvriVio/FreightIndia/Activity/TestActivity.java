/*
 * Calls AppUtil.setLocale and then shows the updated_section_divided_customer layout, with no
 * other behaviour.
 */
package in.EvriVio.FreightIndia.Activity;

import android.app.Activity;
import android.os.Bundle;

import in.EvriVio.FreightIndia.R;
import in.EvriVio.FreightIndia.AppUtil;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setLocale(this);
        setContentView(R.layout.updated_section_divided_customer);
    }
}
