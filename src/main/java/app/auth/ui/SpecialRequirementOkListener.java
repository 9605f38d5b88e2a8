package app.auth.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import in.EvriVio.FreightIndia.navigationviewpagerliveo.PostaLoad;

/**
 * OK button of the open body requirement dialog: hands the full/half/no preference buttons, the
 * free text, the body type name and the dialog to the load form.
 */
public class SpecialRequirementOkListener implements View.OnClickListener {
    private final PostaLoad load;
    private final RadioButton fullBody, halfBody, noPreference;
    private final EditText otherRequirements;
    private final String bodyType;
    private final Dialog dialog;

    public SpecialRequirementOkListener(PostaLoad load, RadioButton fullBody, RadioButton halfBody,
                                        RadioButton noPreference, EditText otherRequirements, String bodyType,
                                        Dialog dialog) {
        this.load = load;
        this.fullBody = fullBody;
        this.halfBody = halfBody;
        this.noPreference = noPreference;
        this.otherRequirements = otherRequirements;
        this.bodyType = bodyType;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PostaLoad.runConfirmSelection(load, fullBody, halfBody, noPreference, otherRequirements, bodyType, dialog, view);
    }
}
