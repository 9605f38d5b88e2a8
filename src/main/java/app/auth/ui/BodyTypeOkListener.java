package app.auth.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostaLoad;

/**
 * OK button of the body type dialog: hands the four body type buttons and the dialog to the
 * load form, which keeps the choice or asks again.
 */
public class BodyTypeOkListener implements View.OnClickListener {
    private final PostaLoad load;
    private final RadioButton openBody, container, flatBed, dalaBody;
    private final Dialog dialog;

    public BodyTypeOkListener(PostaLoad load, RadioButton openBody, RadioButton container, RadioButton flatBed,
                              RadioButton dalaBody, Dialog dialog) {
        this.load = load;
        this.openBody = openBody;
        this.container = container;
        this.flatBed = flatBed;
        this.dalaBody = dalaBody;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PostaLoad.runConfirmBodyType(load, openBody, container, flatBed, dalaBody, dialog, view);
    }
}
