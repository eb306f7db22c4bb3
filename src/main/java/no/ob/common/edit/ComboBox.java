/*
 * Combines a single-line ObEdBox and a drop-down arrow button in one horizontal row, and forwards
 * text, input, IME and adapter settings to the edit box. mShowDrop flips on each arrow click, and
 * the list is shown only on clicks that turn it true. A text change reported by the box's change
 * listener resets the flag to false, so the next click opens the list again.
 */
package no.ob.common.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class ComboBox extends LinearLayout {
    private ObEdBox mText;
    /**
     * Whether the last arrow click asked for the list; protected, so subclasses can read it.
     */
    protected boolean mShowDrop;

    public ComboBox(Context context) {
        super(context);
        this.mShowDrop = false;
        createChildControls(context);
    }

    public ComboBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mShowDrop = false;
        createChildControls(context);
    }

    private void createChildControls(Context context) {
        // The text box takes the spare width (weight 1), and the button keeps its own size.
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.mText = new ObEdBox(context);
        this.mText.setSingleLine();
        addView(this.mText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1.0f));
        ImageButton button = new ImageButton(context);
        button.setImageResource(android.R.drawable.arrow_down_float);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the flag is true only clears it and makes no call on the box. With
                // the flag set, two clicks are needed before showDropDown runs again.
                mShowDrop = !mShowDrop;
                if (mShowDrop) {
                    ComboBox.this.mText.showDropDown();
                }
            }
        });
        this.mText.setTextChangeListener(new ITextChangeListener() {
            @Override
            public void onTextChanged(View v, Adapter adapter, CharSequence text, int itemPosition, long id) {
                // Resetting here means the first click after choosing or typing text opens the
                // list.
                ComboBox.this.mShowDrop = false;
            }
        });
        addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    public void setTextColor(int color) {
        this.mText.setTextColor(color);
    }

    public void setInputType(int inputType) {
        this.mText.setInputType(inputType);
    }

    public void setImeOptions(int options) {
        this.mText.setImeOptions(options);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener actionListener) {
        this.mText.setOnEditorActionListener(actionListener);
    }

    public void setListHeight(int height) {
        this.mText.setListHeight(height);
    }

    public void setText(String value) {
        this.mText.setText(value);
    }

    public void setAdapter(ListAdapter adapter) {
        this.mText.setAdapter(adapter);
    }

    /**
     * Returns the current edit text, which may be typed text that matches no adapter item.
     */
    public String getSelectedItem() {
        return this.mText.getText().toString();
    }

    public void setTextChangeListener(ITextChangeListener listener) {
        this.mText.setTextChangeListener(listener);
    }

    /**
     * Sets the text to the item's toString. With no adapter, or an index out of range, the call
     * throws inside the try and the text stays as it was.
     */
    public void setSelection(int ix) {
        ListAdapter adap = this.mText.getAdapter();
        try {
            String val = adap.getItem(ix).toString();
            this.mText.setText(val);
        } catch (Exception e) {
        }
    }
}
