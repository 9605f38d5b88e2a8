package in.EvriVio.FreightIndia.Activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Edits a contract from the contract list. A listed contract is one freight line, so this is the
 * line editor, handed the contract's extras under the names that editor reads (FreightId, Amount,
 * FreightFor as text).
 */
public class EditFreight extends EditFreightDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("FreightId", intent.getStringExtra("Id"));
        intent.putExtra("Amount", intent.getStringExtra("Freight"));
        intent.putExtra("FreightFor", String.valueOf(intent.getIntExtra("FreightFor", 0)));
        super.onCreate(savedInstanceState);
    }
}
