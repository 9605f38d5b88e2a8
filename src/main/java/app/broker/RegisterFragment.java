/*
 * Shows a screen of five registration buttons and, on a click, swaps the matching registration
 * fragment into content_frameregister. onCreateView inflates the layout and attaches this fragment
 * as the click listener of all five buttons, but only when AppUtil.setLocale reports success.
 * onClick picks the fragment and its short tag from the button id, then commits an animated
 * replace that goes on the back stack.
 */
package app.broker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import in.EvriVio.FreightIndia.AppUtil;
import in.EvriVio.FreightIndia.R;

public class RegisterFragment extends Fragment implements View.OnClickListener{

    /**
     * Short code of the chosen registration type, given to replace below as the new fragment's
     * tag.
     */
    String selectedTag;

    View rootView;
    Fragment selectedFragment;

    @Override
    public void onClick(View v) {

        // An id other than reg1 to reg5 matches no case, so selectedFragment and selectedTag keep
        // whatever the previous click set.
        switch (v.getId()){
            case R.id.reg1:
                selectedFragment = new RegistrationFragment();
                selectedTag="C";
                break;
            case R.id.reg2:
                selectedFragment = new TransporterRegistrationFragment();
                selectedTag="T";
                break;
            case R.id.reg3:
                selectedFragment = new TruckOperatorRegistrationFragment();
                selectedTag="TO";
                break;
            case R.id.reg4:
                selectedFragment = new TruckSupplierRegistrationFragment();
                selectedTag="TS";
                break;
            case R.id.reg5:
                selectedFragment = new VendorRegistrationFragment();
                selectedTag="V";
                break;
        }


        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();

        // Custom animations apply only to operations added after this call, so it has to stay
        // ahead of the replace call below.
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);

        // addToBackStack lets the back button undo this replace and show the chooser screen again.
        fragmentTransaction.replace(R.id.content_frameregister, selectedFragment,selectedTag)
                .addToBackStack(null)
                .commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.new_register, container, false);

        boolean isOkay = AppUtil.setLocale(requireActivity());

        // When setLocale returns false the layout is still returned, but the buttons get no
        // listener and clicks do nothing.
        if (isOkay) {
            Button reg1 = (Button) rootView.findViewById(R.id.reg1);
            Button reg2 = (Button) rootView.findViewById(R.id.reg2);
            Button reg3 = (Button) rootView.findViewById(R.id.reg3);
            Button reg4 = (Button) rootView.findViewById(R.id.reg4);
            Button reg5 = (Button) rootView.findViewById(R.id.reg5);

            reg1.setOnClickListener(this);
            reg2.setOnClickListener(this);
            reg3.setOnClickListener(this);
            reg4.setOnClickListener(this);
            reg5.setOnClickListener(this);
        }

        return rootView;
    }
}
