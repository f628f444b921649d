/*
 * Turns entries picked from the auto-complete drop-down into WidgetDrawableSpan chips, and removes
 * a chip when the user taps it or presses delete. initMultiAutoCompleteView must run first: it
 * stores the view in the static activeView and wires the key, touch, long-click, text-watcher,
 * tokenizer and item-click handlers. The key listener records in the static hasKeyDownDel whether
 * the last key event was a DEL press, and the text watcher acts on deletions only while that flag
 * is set. Chip changes are reported to the static MultiTask set through setTask, which every
 * instance shares, along with activeView and the flag.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.hs.ttmail.ui.util.WidgetDrawableSpan;

public class MultiAutoCompleteView extends android.widget.MultiAutoCompleteTextView {

	/**
	 * Passed to MultiTask.afterTextChanged when a DEL press leaves fewer chip spans than there
	 * were before it.
	 */
	public static final int REMOVE_LAST_CONTACT = 30;
	/**
	 * Passed to MultiTask.afterTextChanged at the end of a text change, except on the watcher's
	 * early return after a plain one-character delete.
	 */
	public static final int RESET_BTN_BACKGROUND = 31;
	/**
	 * Set on a DEL key-down and cleared by every other key event, including the DEL key-up, so it
	 * is true only while a delete is being applied.
	 */
	private static boolean hasKeyDownDel = false;

	private static MultiTask mMultiTask;

	private MultiTokenizer mTokenizer;
	/**
	 * The view last passed to initMultiAutoCompleteView; the tokenizer, watcher and touch handler
	 * read and edit its text, not the text of the view they are attached to.
	 */
	private static MultiAutoCompleteView activeView;
	/**
	 * Fetched on the first touch-down from the context saved by initMultiAutoCompleteView.
	 */
	private InputMethodManager imm;
	private Context context;

	public MultiAutoCompleteView(Context context) {
		super(context, null);

	}

	public MultiAutoCompleteView(Context pcontext, AttributeSet attrs) {
		super(pcontext, attrs);

	}

	public MultiAutoCompleteView(Context pcontext, AttributeSet pattrs, int defStyle) {
		super(pcontext, pattrs, defStyle);

	}

	/**
	 * replaceText needs mTokenizer, set here through setTokenizer, and the touch handler needs
	 * context, so this must run before the view is used; mview is cast and stored as the shared
	 * activeView.
	 */
	public void initMultiAutoCompleteView(Context mcontext, View mview) {
		activeView = (MultiAutoCompleteView) mview;
		this.context = mcontext;
		this.addTextChangedListener(new MultiAutoTextWatcher());
		this.setOnLongClickListener(new MultiOnLongClickListener());
		this.setOnTouchListener(new MultiOnTouchListener());
		this.setOnKeyListener(new MultiOnKeyListener());
		this.setTokenizer(new MultiTokenizer());
		this.setOnItemClickListener(new MultiOnItemClickListener());

	}

	public void setTask(MultiTask mt) {
		mMultiTask = mt;
	}

	public interface MultiTask {
		public void touchDelete(int i);

		public void afterTextChanged(int what);

		public void onDropDownItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public class MultiOnKeyListener implements OnKeyListener {

		@Override
		public boolean onKey(View mview, int mkeyCode, KeyEvent pevent) {
			int action = pevent.getAction();
			// Enter key-down is consumed so it never reaches the text; the Enter key-up falls
			// through and clears the flag.
			if (action == KeyEvent.ACTION_DOWN && mkeyCode == KeyEvent.KEYCODE_ENTER) {

				return true;
			}
			if (mkeyCode == KeyEvent.KEYCODE_DEL && action == KeyEvent.ACTION_DOWN) {
				hasKeyDownDel = true;
			} else {
				hasKeyDownDel = false;
			}
			// Returning false leaves every other key to the view, so DEL still deletes after the
			// flag is set.
			return false;
		}
	}

	public class MultiOnLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning true marks the long click as handled, so the TextView's own long-press
			// handling does not start.
			return true;
		}
	}

	public class MultiOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent pevent) {
			boolean breturn = false;
			// On finger-up any tapped chip is deleted first, then the view takes focus with the
			// cursor forced to the end of the text, so typing always goes after the last chip.
			if (pevent.getAction() == MotionEvent.ACTION_UP) {

				int x = (int) pevent.getX();
				int y = (int) pevent.getY();
				OffsetDelete(x, y, activeView.getText());
				activeView.setFocusable(true);
				activeView.setFocusableInTouchMode(true);
				activeView.requestFocus();
				Selection.setSelection(activeView.getText(), activeView.getText().length());
				activeView.setCursorVisible(true);
				activeView.setSelection(activeView.getText().toString().length());

				// Consuming the up event keeps the view's own tap handling from moving the cursor
				// back.
				breturn = true;
			} else if (pevent.getAction() == MotionEvent.ACTION_DOWN) {
				if (imm == null) {
					imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				// Touch-down is not consumed; it only brings up the soft keyboard.
				imm.showSoftInput(activeView, 0);
			}
			return breturn;
		}
	}

	public class MultiOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mMultiTask.onDropDownItemClick(parent, view, position, id);
		}

	}

	public static class MultiTokenizer implements android.widget.MultiAutoCompleteTextView.Tokenizer {

		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			// The token starts right after the text covered by existing spans
			WidgetDrawableSpan spans[] = activeView.getEditableText().getSpans(0,
					activeView.getEditableText().toString().length(), WidgetDrawableSpan.class);
			// Assumes chips sit back to back from offset 0 and each span's getString() is as long
			// as the text it covers; chips "ann" and "bo" give a start of 5 whatever the cursor.
			int len = 0;
			for (int i = 0; i < spans.length; i++) {
				len += spans[i].getString().length();
			}

			return len;
		}

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			// Scans forward from the cursor to the next comma: with "ab,cd" and cursor 0 it
			// returns 2, and with no comma it returns the text length.
			int i = cursor;
			int len = text.length();
			while (i < len) {
				if (text.charAt(i) == ',') {
					return i;
				} else {
					i++;
				}
			}
			return len;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			// An entry that is already shown as a span is not added again
			WidgetDrawableSpan spans[] = activeView.getEditableText().getSpans(0,
					activeView.getEditableText().toString().length(), WidgetDrawableSpan.class);
			for (int i = 0; i < spans.length; i++) {
				if (text.equals(spans[i].getString())) {
					text = "";
					break;
				}
			}

			return text;
		}
	}

	/**
	 * @param pview
	 *            set pview
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener pview) {
		super.setOnItemClickListener(pview);
	}

	/**
	 * @param mtoken
	 *            set mTokenizer
	 */
	@Override
	public void setTokenizer(Tokenizer mtoken) {
		// Any Tokenizer other than a MultiTokenizer fails this cast with ClassCastException.
		mTokenizer = (MultiTokenizer) mtoken;
		super.setTokenizer(mtoken);
	}

	@Override
	protected void replaceText(CharSequence text) {
		clearComposingText();

		// The range from the end of the existing chips to the cursor, which is what the user
		// typed, is replaced by one chip made from the picked text.
		int end = getSelectionEnd();
		int start = mTokenizer.findTokenStart(getText(), end);

		Editable editable = getText();
		String original = TextUtils.substring(editable, start, end);

		// Records the typed text as the original of that range, which QwertyKeyListener uses to
		// undo a replacement when DEL is pressed right after it.
		QwertyKeyListener.markAsReplaced(editable, start, end, original);
		CharSequence termed = mTokenizer.terminateToken(text);
		String terminString = termed.toString();

		SpannableString spanna = getSpannableString(terminString);
		editable.replace(start, end, spanna);
	}

	/**
	 * The span is built from the same string it covers, so its getString() length matches its text
	 * range; findTokenStart and the watcher's offset sums depend on that.
	 */
	public SpannableString getSpannableString(String s) {
		SpannableString mspannableString = new SpannableString(s);
		int length = mspannableString.length();
		String spanString = mspannableString.toString();
		WidgetDrawableSpan span = new WidgetDrawableSpan(getContext(), spanString);
		mspannableString.setSpan(span, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return mspannableString;
	}

	/**
	 * @param pwatcher
	 *            set pwatcher
	 */
	@Override
	public void addTextChangedListener(TextWatcher pwatcher) {
		super.addTextChangedListener(pwatcher);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		super.setOnLongClickListener(l);
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
	}

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		super.setOnKeyListener(l);
	}

	public static class MultiAutoTextWatcher implements TextWatcher {

		/**
		 * Snapshot of the text and chip count taken before a DEL-driven change; when the flag is
		 * off they keep their old values.
		 */
		private String beforeText;
		private String afterText;
		private int spanSize;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (hasKeyDownDel) {
				WidgetDrawableSpan spans[] = activeView.getEditableText().getSpans(0,
						activeView.getEditableText().toString().length(), WidgetDrawableSpan.class);
				if (spans == null) {
					spanSize = 0;
					beforeText = "";
				} else {
					spanSize = spans.length;
					beforeText = s.toString();
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (hasKeyDownDel) {
				WidgetDrawableSpan spans[] = activeView.getEditableText().getSpans(0,
						activeView.getEditableText().toString().length(), WidgetDrawableSpan.class);
				// A lower count means the DEL took out a whole chip.
				if (spans != null && spanSize > spans.length) {
					mMultiTask.afterTextChanged(REMOVE_LAST_CONTACT);
				}

				if (spans != null) {
					if (spanSize == spans.length) {
						afterText = s.toString();
						// If the new text is the old text minus its last character, one trailing
						// character went and nothing more is done.
						String temp = beforeText.substring(0, beforeText.length() - 1);
						if (temp.equals(afterText)) {
							return;
						}
						// Otherwise everything after the first n-1 chips is cleared, removing the
						// last chip and any text behind it; with chips "ann" and "bo" the range
						// from offset 3 to the end goes. That replace re-enters this watcher with
						// the flag still set, so the nested pass takes a fresh snapshot.
						int j = 0;
						for (int i = 0; i < spans.length - 1; i++) {
							j += spans[i].getString().length();
						}
						int end = activeView.getEditableText().toString().length();
						activeView.getEditableText().replace(j, end, "");
					}
				}
			}
			mMultiTask.afterTextChanged(RESET_BTN_BACKGROUND);
		}
	}

	/**
	 * Moves x and y into layout coordinates by dropping padding and adding scroll, then lays that
	 * line's spans left to right by intrinsic width. With widths 100 and 80, an x of 150 hits the
	 * second span.
	 */
	private void OffsetDelete(int x, int y, Editable editable) {
		y -= activeView.getExtendedPaddingTop();
		y += activeView.getScrollY();
		x -= activeView.getTotalPaddingLeft();
		x += activeView.getScrollX();
		Layout layout = activeView.getLayout();
		// Only spans on the tapped line are tested, and they are taken to start at the line's left
		// edge with nothing between them.
		int line = layout.getLineForVertical(y);
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);

		/**
		 * 当前位置为第一行，前面没span的情况不需要
		 */
		int listStartIndex = 0;
		// Spans before the line start are counted so touchDelete gets an index across all chips
		// rather than within this line; on the first line start is 0 and the count stays 0.
		WidgetDrawableSpan[] pointSpans = editable.getSpans(0, start, WidgetDrawableSpan.class);
		if (!(start == 0)) {
			if (pointSpans != null && pointSpans.length > 0) {
				listStartIndex = pointSpans.length;
			}
		}

		WidgetDrawableSpan[] spans = editable.getSpans(start, end, WidgetDrawableSpan.class);

		if (spans != null) {
			int width = 0;
			for (int i = 0; i < spans.length; i++) {
				width += spans[i].getDrawable().getIntrinsicWidth();
				// Both bounds are strict, so x exactly on a chip edge (0, 100 or 180 in the
				// example above) hits nothing; the ranges do not overlap, so at most one chip
				// matches.
				if (x > width - spans[i].getDrawable().getIntrinsicWidth() && x < width) {
					editable.delete(editable.getSpanStart(spans[i]), editable.getSpanEnd(spans[i]));
					mMultiTask.touchDelete(i + listStartIndex);
				}
			}
		}

	}

}
