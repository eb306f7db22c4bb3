/*
 * Robolectric test of NumberPicker with range 2 to 4. The buttons clamp at the ends, and
 * getCurrent takes a typed value only inside the range.
 */
package no.ob.common.numberpicker;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {

    @Test
    public void buttonsStepWithinTheRangeAndATypedNumberIsRead() {
        NumberPicker picker = new NumberPicker(RuntimeEnvironment.getApplication());
        picker.setRange(2, 4);
        picker.setCurrent(3);
        View plus = picker.findViewById(R.id.increment), minus = picker.findViewById(R.id.decrement);
        EditText text = picker.findViewById(R.id.timepicker_input);
        plus.performClick();
        // The second click would give 5, so the value stays at 4.
        plus.performClick();
        assertEquals(4, picker.getCurrent());
        assertEquals("4", text.getText().toString());
        // Three clicks from 4 stop at 2.
        for (int i = 0; i < 3; i++) minus.performClick();
        assertEquals(2, picker.getCurrent());
        text.setText("3");
        assertEquals(3, picker.getCurrent());
        text.setText("9");
        // "9" lies outside 2 to 4, so 3 is kept.
        assertEquals(3, picker.getCurrent());
        // The click reads the rejected "9" as 3 and shows 4, replacing the typed text.
        plus.performClick();
        assertEquals("4", text.getText().toString());
    }
}
