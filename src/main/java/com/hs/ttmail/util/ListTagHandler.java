/*
 * Keeps a stack of open lists while Html.fromHtml reports tags, and writes each item's indent and
 * marker straight into the output when its opening li tag arrives. An ol entry counts its items
 * and a ul entry is -1. Closing list tags pop the stack, and startLine keeps line breaks from
 * doubling up.
 */
package com.hs.ttmail.util;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders HTML lists for Html.fromHtml as text lines: every &lt;li&gt; starts a new line, indented
 * by its nesting depth, with "• " in a &lt;ul&gt; and "1. ", "2. ", ... in an &lt;ol&gt;. Each list
 * ends on a line of its own.
 */
public class ListTagHandler implements Html.TagHandler {

	private static final String INDENT = "    ";

	/** Open lists, innermost last: -1 for &lt;ul&gt;, else the number of the last item of an &lt;ol&gt;. */
	private final List<Integer> lists = new ArrayList<Integer>();

	public ListTagHandler() {
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
			if (opening) {
				startLine(output);
				// An ol entry starts at 0, so its first item is numbered 1.
				lists.add("ul".equalsIgnoreCase(tag) ? -1 : 0);
			} else {
				if (!lists.isEmpty()) {
					lists.remove(lists.size() - 1);
				}
				startLine(output);
			}
		} else if ("li".equalsIgnoreCase(tag)) {
			if (opening) {
				startLine(output);
				// Depth 1 gets no indent; an item of an ol nested inside a ul has depth 2 and gets
				// one four-space INDENT before its number.
				int depth = Math.max(lists.size(), 1);
				for (int i = 1; i < depth; i++) {
					output.append(INDENT);
				}
				if (!lists.isEmpty() && lists.get(lists.size() - 1) >= 0) {
					int number = lists.get(lists.size() - 1) + 1;
					// The count is stored back so that the next item of this list gets the
					// following number.
					lists.set(lists.size() - 1, number);
					output.append(String.valueOf(number)).append(". ");
				} else {
					// a stray <li> outside any list is shown as a bullet item
					output.append("• ");
				}
			} else {
				startLine(output);
			}
		}
	}

	/** Ends the current line unless the text is empty or already ends with one. */
	private static void startLine(Editable output) {
		int len = output.length();
		if (len > 0 && output.charAt(len - 1) != '\n') {
			output.append('\n');
		}
	}
}
