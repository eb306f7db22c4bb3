package no.ob.common.edit;

import android.view.View;
import android.widget.Adapter;

/**
 * Informs the listener that the text in the box has changed.
 * 
 */
public interface ITextChangeListener {
  /**
   * This method is called to notify you that, somewhere within the text, the
   * specified text has changed. Please note: The user value must be used, if
   * one of the index are -1
   * 
   * @param view
   *          the view where the text changed
   * @param adapter
   *          The adapter used
   * @param user
   *          The value entered by the user
   * @param index
   *          The index of the text selected. Can be -1, if none selected
   * @param id
   *          The id of the selected value. Can be -1, if none selected.
   */
  public void onTextChanged(View view, Adapter adapter, CharSequence user, int index, long id);
}
