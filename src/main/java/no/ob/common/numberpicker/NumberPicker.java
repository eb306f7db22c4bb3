package no.ob.common.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number field between a + and a - button. The buttons step the value within the range set by
 * setRange; a typed value is taken when it lies within the range.
 */
public class NumberPicker extends LinearLayout {
    private EditText mText;
    private int mStart = 0;
    private int mEnd = 100;
    private int mCurrent = 0;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
        mText = (EditText) findViewById(R.id.timepicker_input);
        findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCurrent(getCurrent() + 1);
            }
        });
        findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCurrent(getCurrent() - 1);
            }
        });
        setCurrent(mCurrent);
    }

    public void setRange(int start, int end) {
        mStart = start;
        mEnd = end;
        setCurrent(mCurrent);
    }

    /**
     * Values outside the range are moved to its nearest end.
     */
    public void setCurrent(int current) {
        mCurrent = Math.max(mStart, Math.min(mEnd, current));
        mText.setText(String.valueOf(mCurrent));
    }

    /**
     * Reads the typed value first, so that a number typed within the range is taken.
     */
    public int getCurrent() {
        try {
            int typed = Integer.parseInt(mText.getText().toString().trim());
            if (typed >= mStart && typed <= mEnd) {
                mCurrent = typed;
            }
        } catch (NumberFormatException e) {
            // Keeps the last valid value.
        }
        return mCurrent;
    }
}
