package no.ob.common.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <p>
 * An editable text view, similar to {@link android.widget.EditText}, but the
 * text entered can be automatically completed from a list of words. The list of
 * words is displayed in a drop down menu below the text view. If the word u
 * need is available, you can just select it from the dropdown list.
 * </p>
 * 
 */
public class ObEdBox extends EditText implements AdapterView.OnItemClickListener {
  /**
   * This is needed for copying data to InformListeners
   */
  protected ListAdapter mAdapter;

  /**
   * This holds the id of the selected item.
   */
  private long mSelectedId = -1L;

  /**
   * This holds the position of the selected item.
   */
  private int mPosition = -1;

  /**
   * True, if a valid selection is made
   */
  private boolean mValid = false;

  private ListPopupWindow mPopup;

  private int mDropHeight;

  /* reference to listener, to inform of changes */
  private ArrayList<ITextChangeListener> mOnTextChangeListeners = new ArrayList<ITextChangeListener>();

  /**
   * Constructs a new ObEdBox with the specified context and a set of
   * atributes.
   * 
   * @param context
   *          The Context the view is running in, through which it can access
   *          the current theme, resources, etc
   * @param attrs
   *          The attributes of the XML tag that is inflating the view.
   * @param defStyle
   *          An attribute in the current theme that contains a reference to a
   *          style resource that supplies default values for the view. Can be
   *          0 to not look for defaults.
   */
  public ObEdBox(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // The popup takes the auto-complete style, so the drop-down looks like the platform
    // auto-complete list.
    mPopup = new ListPopupWindow(context, attrs,
        android.R.attr.autoCompleteTextViewStyle);
    mPopup.setAnchorView(this);
    mPopup.setOnItemClickListener(this);
    setFocusable(true);

    mDropHeight = -1;

    // Set an OnEditActionListener, so that the listeners are informed
    // when the soft-keyboard's action button is pressed
    super.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      // Returning false lets the default handling of the editor action go ahead after listeners
      // are informed.
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        inform(view.getText());
        return false;
      }
    });

  }

  /**
   * Constructs a new ObEdBox with the specified context.
   * 
   * @param context
   *          The Context the view is running in, through which it can access
   *          the current theme, resources, etc.
   */
  public ObEdBox(Context context) {
    this(context, null);
  }

  /**
   * Constructs a new ObEdBox with the specified context and a set of
   * atributes.
   * 
   * @param context
   *          The Context the view is running in, through which it can access
   *          the current theme, resources, etc
   * @param attrs
   *          The attributes of the XML tag that is inflating the view.
   */
  public ObEdBox(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
  }

  public void setListHeight(int height) {
    mDropHeight = height;
    mPopup.setHeight(height);
  }

  public ListAdapter getAdapter() {
    // Once the popup has built its list, that list's adapter takes precedence over the stored
    // field.
    ListView lv = mPopup.getListView();
    if (lv != null)
      return lv.getAdapter();

    return mAdapter;
  }

  public void setAdapter(ListAdapter adapter) {
    mPopup.setAdapter(adapter);
    // Kept because the adapter is also handed to listeners on every notification.
    mAdapter = adapter;
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int before, int after) {
    super.onTextChanged(text, start, before, after);

    // Listeners are called here only when a valid selection is pending; the selection is cleared
    // after each change either way.
    if (mValid) {
      inform(text);
    }

    // Any edit invalidates the previous selection, so listeners must fall back to the typed text
    // when index and id are -1.
    mPosition = -1;
    mSelectedId = -1;
    mValid = false;
  }

  private void inform(CharSequence text) {
    if (mOnTextChangeListeners == null) {
      return;
    }

    for (ITextChangeListener l : mOnTextChangeListeners) {
      l.onTextChanged(this, mAdapter, text, mPosition, mSelectedId);
    }
  }

  public boolean isPopupShowing() {
    return mPopup.isShowing();
  }

  /**
   * Acts as a toggle: calling it while the list is open closes it.
   */
  public void showDropDown() {
    if (mPopup.isShowing()) {
      mPopup.dismiss();
    } else {
      mPopup.show();
    }
  }

  /**
   * <p>
   * Register a callback to be invoked when the text in this box has
   * changed.
   * 
   * @param l
   *          The callback that will be invoked.
   */
  public void setTextChangeListener(ITextChangeListener l) {
    mOnTextChangeListeners.add(l);
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    TextView tv = (TextView) view;

    // The pick is marked valid, so setText runs onTextChanged, which informs the listeners with
    // its position and id and then resets them to -1.
    mPosition = position;
    mSelectedId = id;
    mValid = true;
    setText(tv.getText());

    // The popup is dismissed only after the listeners have run.
    mPopup.dismiss();
  }
}
