/*
 * Masks a MaterialEditText as a DD/MM/YYYY date while digits are typed. The constructor registers
 * the watcher on the field. On each change, onTextChanged reduces the text to digits, fills
 * missing positions from placeholder letters, and clamps a full date. It then rewrites the field
 * with slashes and places the cursor. lastText holds the last text written so the watcher can
 * ignore its own update.
 */
package app.session;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;

public class DateInputWatcher implements TextWatcher {

    private MaterialEditText editText;
    private String lastText = "";
    private String placeholder = "DDMMYYYY";
    private Calendar calendar = Calendar.getInstance();

    public DateInputWatcher(MaterialEditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (s.toString().equals(lastText))
            return;

        int sel;

        // Both alternatives of the pattern drop every non-digit, so slashes and placeholder
        // letters vanish before counting.
        String text = s.toString().replaceAll("[^\\d.]|\\.", "");
        String oldText = lastText.replaceAll("[^\\d.]|\\.", "");

        // The cursor goes after the last digit plus one per slash passed: 3 digits give 4 ("12/3")
        // and 5 give 7 ("12/34/5"). Unchanged digits mean a slash or letter was deleted, so the
        // cursor steps back one.
        int delSlashCounter = sel = text.length();
        for (int test = 2; test <= delSlashCounter && test < 6; test += 2)
            sel++;
        if (text.equals(oldText))
            sel--;

        if (text.length() < 8) {
            // Example: "123" becomes "123MYYYY", shown as "12/3M/YYYY".
            text = text + placeholder.substring(text.length());
        } else {
            // Reached with 8 or more digits; only the first eight are read.
            int day = Integer.parseInt(text.substring(0, 2));
            int mon = Integer.parseInt(text.substring(2, 4));
            int year = Integer.parseInt(text.substring(4, 8));

            if (mon < 1)
                mon = 1;
            else if (mon > 12)
                mon = 12;
            // Month and year are set on calendar before the day check so getActualMaximum measures
            // that month. The day is only capped from above. Example: "15132020" has month 13,
            // becomes 12, and shows as "15/12/2020"; a year of 1850 becomes 1900.
            calendar.set(Calendar.MONTH, mon - 1);

            if (year < 1900)
                year = 1900;
            else if (year > 2100)
                year = 2100;
            calendar.set(Calendar.YEAR, year);

            day = (day > calendar.getActualMaximum(Calendar.DATE)) ? calendar.getActualMaximum(Calendar.DATE) : day;
            text = String.format("%02d%02d%02d", day, mon, year);
        }

        text = String.format("%s/%s/%s", text.substring(0, 2), text.substring(2, 4), text.substring(4, 8));
        sel = sel < 0 ? 0 : sel;
        // Set before setText, which fires onTextChanged again; the early return at the top then
        // sees equal text and ends the loop.
        lastText = text;
        editText.setText(text);
        editText.setSelection(sel < lastText.length() ? sel : lastText.length());

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
