/*
 * Extends the platform text editor with change tracking, find and replace, link and font-style
 * dialogs, and loading and saving of either plain text or HTML. The content kind in mType is set
 * by setText, setHtml, setPlainText or setTextType. It decides whether the selection action mode
 * offers the style menu and whether getString returns HTML. The font dialog reads the spans under
 * the selection into four fields, and its OK handler then replaces or removes those spans. The
 * find dialog stores its settings in fields that findNext reads, and replace-all calls findNext
 * until mFindPos turns negative.
 */
package no.ob.common.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ObEditText extends EditText {
	/**
	 * Content kinds passed to setText(String, int); NONE asks that method to guess between the
	 * other two.
	 */
	public final static int NONE = 0;
	public final static int PLAIN = 1;
	public final static int HTML = 2;
	private static final String TAG = ObEditText.class.getName();
	protected final static String[] COLORS = { "red", "yellow", "green", "magneta", "cyan", "blue",
		"lt gray", "gray", "dk gray" };

	/**
	 * Hex values paired by index with the names in COLORS, so index 0 pairs "red" with "#ff0000".
	 */
	protected final static String[] COLORSV = { "#ff0000", "#ffff00", "#00ff00", "#ff00ff", "#00ffff",
		"#0000ff", "#c0c0c0","#808080", "#404040" };

	/**
	 * Relative text sizes in falling order; font-dialog spinner position p (from 1) maps to
	 * CAPTIONS[p - 1], and position 0 means no size span.
	 */
	protected final static float[] CAPTIONS = { 1.5f, 1.4f, 1.3f, 1.25f, 1.2f, 0.8f };

	protected String mFind = null;
	protected String mReplace = null;
	private boolean mFindAction;
	protected boolean mNocase;
	protected boolean mWhole;
	/**
	 * Text offset where the next search starts; a negative value means the last search found
	 * nothing or failed, which ends replace-all.
	 */
	private int mFindPos = 0;
	private ArrayList<String> mAttachments = new ArrayList<String>();
	/**
	 * Set by every text change through onTextChanged and cleared by the loaders and setChanged.
	 */
	private boolean mDirty = false;
	private int mType = PLAIN;

	public ObEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ObEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ObEditText(Context context) {
		super(context);
		init(context);
	}

	private int[] mTextColors;

	/**
	 * The style callback and the color table are set up only on Honeycomb and later; older
	 * versions just get a toast, and mTextColors stays null there.
	 */
	private void init(Context context) {
		mDirty = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setCustomSelectionActionModeCallback(new StyleCallback());
			mTextColors = context.getResources().getIntArray(R.array.textcolor);
		} else {
			Toast.makeText(context, R.string.OldVersion, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Any edit, including text loaded with setText, marks the content as changed; the loaders
		// clear the flag again afterwards.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mDirty = true;
	}
	
	public boolean isChanged() {
		return mDirty;
	}
	
	public void setChanged(boolean flg) {
		mDirty = flg;
	}

	class StyleCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// If the selected text carries a URLSpan, the link dialog opens at once, holding the
			// selected text and the first span's address.
			CharSequence txt = getSelectedText();
			if (txt instanceof SpannableStringBuilder) {
				SpannableStringBuilder seq = (SpannableStringBuilder) txt;
				URLSpan[] spans = seq.getSpans(0, seq.length(), URLSpan.class);
				if (spans.length > 0) {
					String address = spans[0].getURL();
					linkDialog(txt.toString(), address);
				}
			}
			Log.d(TAG, "onCreateActionMode");
			// Only HTML content gets the style menu, but returning true lets the selection mode
			// start for every kind of content.
			if (mType >= HTML) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.style, menu);
			}
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			Log.d(TAG, String.format("onActionItemClicked item=%s/%d", item.toString(), item.getItemId()));
			// Items other than the font item return false, so the platform handles them.
			if (item.getItemId() == R.id.alpha) {
				alphaDialog();
				return true;
			} else {
				return false;
			}
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}
	}

	/**
	 * Collapses the selection to its end offset, leaving the cursor there.
	 */
	public void selectNone() {
		int s = getSelectionEnd();
		setSelection(s, s);
	}

	/**
	 * Addresses without an "http:" or "https:" prefix get "http://" added, so an entered
	 * "example.org" becomes "http://example.org".
	 */
	private static String withScheme(String s) {
		return s.startsWith("http:") || s.startsWith("https:") ? s : "http://" + s;
	}

	/**
	 * Edits a link. With a null url the OK button inserts a new anchor at the selection. Otherwise
	 * it re-targets the spans over the current selection. The caption field is used only for a new
	 * link.
	 */
	public void linkDialog(String caption, final String url) {
		// The dialog cannot be cancelled with Back, so it closes only through its OK, view and
		// cancel buttons.
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.linkdlg);
		dialog.setTitle(R.string.SetLinkAddress);
		EditText ed = (EditText) dialog.findViewById(R.id.caption);
		if (caption != null) {
			ed.setText(caption);
		}
		ed = (EditText) dialog.findViewById(R.id.edit);
		if (url != null) {
			ed.setText(url);
		}
		dialog.setCancelable(false);

		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ed = (EditText) dialog.findViewById(R.id.edit);
				EditText caption = (EditText) dialog.findViewById(R.id.caption);
				String s = withScheme(ed.getText().toString());
				// A null url means a new link, inserted as an HTML anchor string; otherwise the
				// URLSpans over the current selection are replaced by a new one.
				if (url == null) {
					insert("<a href='" + s + "'>", caption.getText() + "</a>");
				} else {
					// The new span covers the selection as it is when OK is pressed, which is not
					// always the range first used to open the dialog.
					int start = getSelectionStart();
					int end = getSelectionEnd();
					for (URLSpan old : getText().getSpans(start, end, URLSpan.class)) {
						getText().removeSpan(old);
					}
					URLSpan span = new URLSpan(s);
					getText().setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				dialog.dismiss();
			}
		});

		ImageButton viewb = (ImageButton) dialog.findViewById(R.id.view);
		viewb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the browser uses the edited address, with "http://" added as on OK.
				String s = withScheme(((EditText) dialog.findViewById(R.id.edit)).getText().toString());
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
				getContext().startActivity(intent);
				dialog.dismiss();
			}
		});

		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Selection start can be greater than end when the user selects backwards, so min and max give
	 * a valid range.
	 */
	private CharSequence getSelectedText() {
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();

		int min = Math.min(selectionStart, selectionEnd);
		int max = Math.max(selectionStart, selectionEnd);

		return getEditableText().subSequence(min, max);
	}

	/**
	 * Backs the color spinner with the textcolor array. Each row shows the word "Color" in light
	 * gray on that color, so spinner positions match indexes into mTextColors.
	 */
	class SpinnerAdapter extends BaseAdapter {
		ArrayList<Integer> colors;
		Context context;

		public SpinnerAdapter(Context context) {
			this.context = context;
			colors = new ArrayList<Integer>();
			for (int v : context.getResources().getIntArray(R.array.textcolor)) {
				colors.add(v);
			}
		}

		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int pos) {
			return colors.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A fresh row is inflated on every call; the recycled view argument is not reused.
			View v = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, null);
			TextView t = (TextView) v.findViewById(android.R.id.text1);
			t.setBackgroundColor(colors.get(pos));
			t.setTextColor(Color.LTGRAY);
			t.setText("Color");
			return v;

		}
	}

	/**
	 * Spans found under the selection when the font dialog opens; the OK handler compares against
	 * them and replaces or removes them.
	 */
	private ForegroundColorSpan colorSpan;
	private StyleSpan styleSpan;
	private UnderlineSpan underlineSpan;
	private RelativeSizeSpan sizeSpan;

	public void alphaDialog() {
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.alphadlg);
		dialog.setCancelable(false);
		dialog.setTitle("Font");
		final int start = getSelectionStart();
		final int end = getSelectionEnd();
		final Editable txt = getText();
		// Reset on each opening so spans from an earlier dialog are not touched. If several spans
		// of one kind overlap the selection, the last one returned is kept.
		colorSpan = null;
		styleSpan= null;
		underlineSpan = null;
		sizeSpan = null;
		CharacterStyle[] spans = txt.getSpans(start, end, CharacterStyle.class);
		for (CharacterStyle span : spans) {
			if (span instanceof ForegroundColorSpan) {
				colorSpan = (ForegroundColorSpan) span;
			} else if (span instanceof StyleSpan) {
				styleSpan = (StyleSpan) span;
			} else if (span instanceof UnderlineSpan) {
				underlineSpan = (UnderlineSpan) span;
			} else if (span instanceof RelativeSizeSpan) {
				sizeSpan = (RelativeSizeSpan) span;
			}
		}
		Spinner cap = (Spinner) dialog.findViewById(R.id.caption);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.caption,
			android.R.layout.simple_spinner_item);
		cap.setAdapter(adapter);
		// Spinner position from classifySize: for example, a 1.35 span gives 3, which shows the
		// 1.3 entry.
		cap.setSelection(classifySize(sizeSpan));
		Spinner colors = (Spinner) dialog.findViewById(R.id.color);
		colors.setAdapter(new SpinnerAdapter(getContext()));
		if (colorSpan != null) {
			// With no color span the spinner stays at its default position.
			colors.setSelection(classifyColor(colorSpan));
		}
		// Bold and italic are bit flags in one StyleSpan value, so each checkbox tests its own
		// bit.
		int style = 0;
		if (styleSpan != null) {
			style = styleSpan.getStyle();
		}
		((CheckBox) dialog.findViewById(R.id.bold)).setChecked((style & Typeface.BOLD) != 0);
		((CheckBox) dialog.findViewById(R.id.italic)).setChecked((style & Typeface.ITALIC) != 0);
		((CheckBox) dialog.findViewById(R.id.underline)).setChecked(underlineSpan != null);
		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// edit caption size
				Spinner cap = (Spinner) dialog.findViewById(R.id.caption);
				int c = cap.getSelectedItemPosition();
				float capSize = 0.0f;
				// Position 0 means no size, so position 3 gives CAPTIONS[2] = 1.3. An existing
				// span of 1.35 shown at position 3 differs from 1.3 and is replaced even if the
				// spinner was left as it was.
				if (c > 0) {
					capSize = CAPTIONS[c - 1];
				}
				if (sizeSpan != null) {
					if (capSize == 0) {
						txt.removeSpan(sizeSpan);
					} else if (capSize != sizeSpan.getSizeChange()) {
						RelativeSizeSpan span = new RelativeSizeSpan(capSize);
						// The new span is set before the old one is removed.
						txt.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						txt.removeSpan(sizeSpan);
					}
				} else if (capSize != 0) {
					RelativeSizeSpan span = new RelativeSizeSpan(capSize);
					txt.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// edit color
				Spinner colors = (Spinner) dialog.findViewById(R.id.color);
				int cl = colors.getSelectedItemPosition();
				int color = 0;
				if (cl < mTextColors.length ){
					color = mTextColors[cl];
				}
				// Black selected removes the old color span instead of adding a black one, and
				// another color replaces it; an out-of-range position yields color 0 (transparent
				// black), which differs from Color.BLACK and so gets a new span.
				if (color == Color.BLACK && colorSpan != null) {
					txt.removeSpan(colorSpan);
				} else if (colorSpan == null || color != colorSpan.getForegroundColor()) {
					ForegroundColorSpan span = new ForegroundColorSpan(color);
					if (colorSpan != null) {
						// A replacement keeps the span flags of the span it replaces.
						txt.setSpan(span, start, end, txt.getSpanFlags(colorSpan));
						txt.removeSpan(colorSpan);
					} else
						txt.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
				// edit style
				int style = 0;
				if (((CheckBox) dialog.findViewById(R.id.bold)).isChecked()) {
					// Both checked gives BOLD | ITALIC; the span is then compared with the
					// existing span's style as a whole.
					style = Typeface.BOLD;
				}
				if (((CheckBox) dialog.findViewById(R.id.italic)).isChecked()) {
					style |= Typeface.ITALIC;
				}
				// A new style span replaces the existing one when bold or italic is checked and
				// differs from it (or there is none); unchecking both removes the existing span.
				if (styleSpan != null || style != 0) {
					if (style != 0 && (styleSpan == null || styleSpan.getStyle() != style)) {
						StyleSpan span = new StyleSpan(style);
						if (styleSpan != null) {
							txt.setSpan(span, start, end, txt.getSpanFlags(styleSpan));
							txt.removeSpan(styleSpan);
						} else
							txt.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					} else if (style == 0) {
						txt.removeSpan(styleSpan);
					}
				}
				// edit underline
				CheckBox u = (CheckBox) dialog.findViewById(R.id.underline);
				// Acts only when the checkbox state differs from whether an underline span was
				// found.
				if (u.isChecked() != (underlineSpan != null)) {
					if (underlineSpan == null) {
						UnderlineSpan span = new UnderlineSpan();
						txt.setSpan(span, start, end, 1);
					} else {
						txt.removeSpan(underlineSpan);
					}
				}
				// Redraws so the changed spans show at once.
				update();
				dialog.dismiss();
			}
		});

		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void update() {
		invalidate();
	}

	/**
	 * Finds the nearest table color by summed absolute RGB differences, ignoring alpha. For
	 * example, (250, 5, 5) is 15 from pure red. Ties keep the lower index, and an empty table
	 * returns -1.
	 */
	private int classifyColor(ForegroundColorSpan span) {
		int c = span.getForegroundColor();
		int r = Color.red(c);
		int g = Color.green(c);
		int b = Color.blue(c);
		int cls = -1;
		int n = Integer.MAX_VALUE;
		for (int i = 0; i < mTextColors.length; i++) {
			c = mTextColors[i];
			int d = Math.abs(r - Color.red(c)) + Math.abs(g - Color.green(c)) + Math.abs(b - Color.blue(c));
			if (d < n) {
				cls = i;
				n = d;
			}
		}
		return cls;
	}

	/**
	 * Returns the first position whose CAPTIONS value is at most the span's size. A 1.5 or larger
	 * span gives 1, 1.35 gives 3, and anything under 0.8 or no span gives 0.
	 */
	private int classifySize(RelativeSizeSpan span) {
		if (span != null) {
			Log.i("CLAS", "span " + span.getSizeChange());
			float f = span.getSizeChange();
			for (int i = 0; i < CAPTIONS.length; i++) {
				if (f >= CAPTIONS[i]) {
					return i+1;
				}
			}
		}
		Log.i("CLAS", "nospan ");
		
		return 0;
	}

	/**
	 * The doReplace flag only picks the title and whether the replace field and buttons are shown.
	 * Each button then sets mFindAction itself. Searching starts at the selection start.
	 */
	public void findReplaceDialog(boolean doReplace) {
		mFindAction = doReplace;
		mFindPos = getSelectionStart();
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.findreplacedlg);
		dialog.setCancelable(false);
		// The last search and replacement strings, and the two checkboxes, are prefilled from the
		// fields kept by earlier searches.
		if (mFind != null && mFind.length() > 0) {
			EditText ed = (EditText) dialog.findViewById(R.id.findstr);
			ed.setText(mFind);
		}
		if (mReplace != null && mReplace.length() > 0) {
			EditText ed = (EditText) dialog.findViewById(R.id.replacestr);
			ed.setText(mReplace);
		}
		((CheckBox) dialog.findViewById(R.id.whole)).setChecked(mWhole);
		((CheckBox) dialog.findViewById(R.id.nocase)).setChecked(mNocase);

		ImageButton find = (ImageButton) dialog.findViewById(R.id.find);
		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ed = (EditText) dialog.findViewById(R.id.findstr);
				mFind = ed.getText().toString();
				ed = (EditText) dialog.findViewById(R.id.replacestr);
				mReplace = ed.getText().toString();
				// The find button always selects the match, even in a dialog opened for replacing.
				mFindAction = false;
				CheckBox cb = (CheckBox) dialog.findViewById(R.id.whole);
				mWhole = cb.isChecked();
				cb = (CheckBox) dialog.findViewById(R.id.nocase);
				mNocase = cb.isChecked();
				findNext();
				dialog.dismiss();
			}
		});
		ImageButton replace = (ImageButton) dialog.findViewById(R.id.replace);
		replace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ed = (EditText) dialog.findViewById(R.id.findstr);
				mFind = ed.getText().toString();
				ed = (EditText) dialog.findViewById(R.id.replacestr);
				mReplace = ed.getText().toString();
				mFindAction = true;
				CheckBox cb = (CheckBox) dialog.findViewById(R.id.whole);
				mWhole = cb.isChecked();
				cb = (CheckBox) dialog.findViewById(R.id.nocase);
				mNocase = cb.isChecked();
				findNext();
				dialog.dismiss();
			}
		});

		ImageButton replaceAll = (ImageButton) dialog.findViewById(R.id.replaceall);
		replaceAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ed = (EditText) dialog.findViewById(R.id.findstr);
				mFind = ed.getText().toString();
				ed = (EditText) dialog.findViewById(R.id.replacestr);
				mReplace = ed.getText().toString();
				mFindAction = true;
				CheckBox cb = (CheckBox) dialog.findViewById(R.id.whole);
				mWhole = cb.isChecked();
				cb = (CheckBox) dialog.findViewById(R.id.nocase);
				mNocase = cb.isChecked();
				// Replace-all repeats until findNext leaves mFindPos negative (no further match or a
				// failed search); findNext returning early on a null mFind would not change mFindPos.
				while (mFindPos >= 0) {
					findNext();
				}
				dialog.dismiss();
			}
		});

		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// In find mode the replace field and both replace buttons are hidden.
		if (mFindAction) {
			dialog.setTitle(R.string.Replace);
		} else {
			dialog.setTitle(R.string.Find);
			((EditText) dialog.findViewById(R.id.replacestr)).setVisibility(View.GONE);
			replace.setVisibility(View.GONE);
			replaceAll.setVisibility(View.GONE);
		}
		dialog.show();
	}

	/**
	 * Finds the next occurrence of mFind from mFindPos, optionally ignoring case and requiring
	 * space-bounded words. It then selects the match, or replaces it and moves mFindPos past the
	 * replacement.
	 */
	public void findNext() {
		Editable txt = getEditableText();
		String s = txt.toString();
		// Past a selected match, step one character forward so the same hit is not found again; a
		// cursor at 0 without a selection searches from 0. After a replace, mFindPos is already past it.
		if ((mFindPos > 0 || hasSelection()) && !mFindAction) {
			mFindPos++;
		}
		int l = 0;
		// Without a search string nothing happens and mFindPos keeps its value.
		if (mFind == null) return;
		String f = mFind;
		// Case is ignored by lowercasing both the text and the pattern before indexOf.
		if (mNocase) {
			s = s.toLowerCase();
			f = f.toLowerCase();
		}
		l = f.length();
		try {
			mFindPos = s.indexOf(f, mFindPos);
			while (mWhole && mFindPos >= 0) {
				// The whole-word test looks at the character before the match and the one just past
				// its end; the start and end of the text count as spaces.
				if ((mFindPos > 0 && !Character.isSpaceChar(s.charAt(mFindPos - 1))) || (mFindPos + l < s.length() && !Character.isSpaceChar(s.charAt(mFindPos + l)))) {
					// A rejected hit restarts the search one character later. In "a cat catalog"
					// with whole words on, "cat" at 2 matches, but the hit at 6 is skipped because
					// 'a' follows it.
					mFindPos = s.indexOf(f, mFindPos + 1);
					if (mFindPos < 0) {
						// Leaves mFindPos negative, which also stops replace-all.
						return;
					}
				} else {
					break;
				}
			}
			if (mFindPos >= 0) {
				if (mFindAction) {
					// Replacing "cat" with "dog" at offset 2 leaves mFindPos at 5, just past the
					// new text, so the next search does not look inside the replacement.
					txt = txt.replace(mFindPos, mFindPos + mFind.length(), mReplace);
					setText(txt);
					mFindPos += mReplace.length();
				} else {
					setSelection(mFindPos, mFindPos + mFind.length());
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), mFindPos + "<" + l + ">" + s.length() + ":" + e.getMessage(), e);
			mFindPos = -1;
		}
	}

	/**
	 * Wraps the selection in the given opening and closing tag strings, or inserts the two strings
	 * joined together at the cursor. The result goes in as an HtmlStr, then the whole buffer is
	 * set again as spannable.
	 */
	private void insert(String tagb, String tage) {
		int start = getSelectionStart();
		int end = getSelectionEnd();
		int i1 = Math.min(start, end);
		int i2 = Math.max(start, end);
		Editable txt = getEditableText();
		if (i2 == i1) {
			txt.insert(i1, new HtmlStr(tagb + tage));
		} else {
			CharSequence s = txt.subSequence(i1, i2);
			txt.replace(i1, i2, new HtmlStr(tagb + s.toString() + tage));
		}
		setText(txt, TextView.BufferType.SPANNABLE);
	}

	/**
	 * The content is loaded first and the flag cleared afterwards, because loading runs
	 * onTextChanged and marks the text as changed.
	 */
	public void setHtml(String text) {
		super.setText(new HtmlStr(text), TextView.BufferType.SPANNABLE);
		mType = HTML;
		mDirty = false;
	}

	public void setPlainText(CharSequence text) {
		super.setText(text);
		mType = PLAIN;
		mDirty = false;
	}

	/**
	 * PLAIN loads plain text; any other value, including HTML, loads as HTML.
	 */
	public void setText(String text, int textType) {
		int type = textType;
		if (type == NONE) {
			// An empty string guesses plain, because the substring is then empty.
			int l = text.length();
			// With NONE the kind is guessed from the first 100 characters: an "<html" tag in any
			// case means HTML, else plain.
			if (text.substring(0, l > 100 ? 100 : l).toLowerCase().contains("<html")) {
				type = HTML;
			} else {
				type = PLAIN;
			}
		}
		if (type == PLAIN) {
			setPlainText(text);
		} else {
			setHtml(text);
		}
	}

	public int getType() {
		return mType;
	}

	/**
	 * The <html> wrapper lets setText with NONE recognise this output as HTML when it is loaded
	 * again.
	 */
	public String getHtml() {
		return "<html>" + Html.toHtml(super.getEditableText()) + "</html>";
	}

	/**
	 * HTML content is saved the same way as getHtml; other kinds return the plain characters
	 * without their spans.
	 */
	public String getString() {
		if (mType == HTML) {
			return "<html>" + Html.toHtml(super.getEditableText()) + "</html>";
		} else {
			return getText().toString();
		}
	}

	/**
	 * Passes the request to the hosting context, which must implement IEditContainer or the cast
	 * fails.
	 */
	public void getRefFile(String suffix, int cmd) {
		((IEditContainer) getContext())
			.getRefFile(suffix, cmd);
	}

	/**
	 * A picked picture is inserted at the selection as an img tag; any other category is appended
	 * to the attachment list. Duplicates are kept, and the result is always true.
	 */
	public boolean setRefFile(String path, int cat) {
		if (cat == IEditContainer.PICK_PICTURE) {
			insert("<img src='" + path + "'>", "");
		} else {
			mAttachments.add(path);
		}
		return true;
	}

	/**
	 * Returns the attachment paths in the order they were added.
	 */
	public String[] getAttachments() {
		String[] sl = new String[mAttachments.size()];
		return mAttachments.toArray(sl);
	}

	/**
	 * Changes only the recorded kind, not the loaded content. This affects the style menu and the
	 * format getString returns.
	 */
	public void setTextType(int type) {
		mType = type;
	}

}
