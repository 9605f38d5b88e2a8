/*
 * Shows the contact screen and opens an EnquiryDialog from its button, keeping across recreation
 * whether that dialog was open. onSaveInstanceState writes a "dialog" flag only while the dialog
 * is showing. onCreateView reads that flag back to build and show a fresh dialog before wiring the
 * button.
 */
package app.broker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

public class ContactUsFragment extends Fragment {
    View contactView;

    Button enquiryButton;

    Activity hostActivity = null;

    EnquiryDialog enquiryDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contactView = inflater.inflate(R.layout.contact_us,
                container, false);
        hostActivity = this.getActivity();

        // When AppUtil.setLocale returns false, the bare inflated view is returned: no title is
        // set, no saved dialog is reopened and the enquiry button gets no listener.
        if (!AppUtil.setLocale(requireActivity())) {
            return contactView;
        }


        if (savedInstanceState != null) {
            boolean dialog = savedInstanceState.getBoolean("dialog", false);
            if (dialog) {
                // Only the open state survives, so this is a new dialog that refills name, email
                // and phone from preferences rather than restoring what was typed.
                enquiryDialog = new EnquiryDialog(hostActivity);
                enquiryDialog.setTitle(getString(R.string.enquery_form));
                enquiryDialog.show();
            }
        }

        hostActivity.setTitle(getString(R.string.contacts_us));

        enquiryButton = (Button) contactView.findViewById(R.id.enquirybutton);

        enquiryButton.setOnClickListener(v -> openEnquiryDialog(v));

        return contactView;
    }

    private void openEnquiryDialog(View v) {


        enquiryDialog = new EnquiryDialog(hostActivity);
        enquiryDialog.setTitle(getString(R.string.enquery_form));
        enquiryDialog.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        hostActivity.setTitle(getString(R.string.contact_us));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != enquiryDialog && enquiryDialog.isShowing()) {
            outState.putBoolean("dialog", true);
        }
    }

}
