// Stands in for the app's backend server (not part of this project): the minimal JSON it reads and writes.
package com.hs.ttmail.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes Map/Collection/String/Number/Boolean as JSON and reads JSON back into LinkedHashMap,
 * ArrayList, String, Long, Double, Boolean and null.
 */
final class Json {

	private Json() {
	}

	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			// Never sent to the app, which rewrites ":null; an absent value is an empty string.
			sb.append("\"\"");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				string(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<?>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append('0');
			} else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				sb.append((long) d);
			} else {
				sb.append(d);
			}
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			string(sb, v.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	static Object parse(String text) {
		Reader r = new Reader(text);
		r.ws();
		Object v = r.value();
		r.ws();
		if (r.pos != text.length()) {
			throw new IllegalArgumentException("trailing text at " + r.pos);
		}
		return v;
	}

	/** Strings of a JSON array such as ["a","b"]; an empty or malformed text gives an empty list. */
	static List<String> stringList(String text) {
		List<String> out = new ArrayList<String>();
		if (text == null || text.trim().length() == 0) {
			return out;
		}
		try {
			Object v = parse(text.trim());
			if (v instanceof List) {
				for (Object o : (List<?>) v) {
					if (o != null && o.toString().trim().length() > 0) {
						out.add(o.toString().trim());
					}
				}
			} else if (v != null) {
				out.add(v.toString());
			}
		} catch (IllegalArgumentException e) {
			// not JSON: one bare value
			out.add(text.trim());
		}
		return out;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		void ws() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		IllegalArgumentException err(String what) {
			return new IllegalArgumentException(what + " at " + pos);
		}

		Object value() {
			if (pos >= s.length()) {
				throw err("end of text");
			}
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				ws();
				if (peek('}')) {
					return m;
				}
				while (true) {
					ws();
					if (pos >= s.length() || s.charAt(pos) != '"') {
						throw err("key expected");
					}
					String k = str();
					ws();
					expect(':');
					ws();
					m.put(k, value());
					ws();
					if (peek('}')) {
						return m;
					}
					expect(',');
				}
			}
			if (c == '[') {
				pos++;
				List<Object> l = new ArrayList<Object>();
				ws();
				if (peek(']')) {
					return l;
				}
				while (true) {
					ws();
					l.add(value());
					ws();
					if (peek(']')) {
						return l;
					}
					expect(',');
				}
			}
			if (c == '"') {
				return str();
			}
			if (s.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			int start = pos;
			while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
				pos++;
			}
			String n = s.substring(start, pos);
			if (n.length() == 0) {
				throw err("value expected");
			}
			try {
				if (n.indexOf('.') < 0 && n.indexOf('e') < 0 && n.indexOf('E') < 0) {
					return Long.valueOf(n);
				}
				return Double.valueOf(n);
			} catch (NumberFormatException e) {
				throw err("bad number");
			}
		}

		boolean peek(char c) {
			if (pos < s.length() && s.charAt(pos) == c) {
				pos++;
				return true;
			}
			return false;
		}

		void expect(char c) {
			if (!peek(c)) {
				throw err("'" + c + "' expected");
			}
		}

		String str() {
			pos++;
			StringBuilder sb = new StringBuilder();
			while (pos < s.length()) {
				char c = s.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				if (pos >= s.length()) {
					break;
				}
				char e = s.charAt(pos++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					if (pos + 4 > s.length()) {
						throw err("bad escape");
					}
					try {
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					} catch (NumberFormatException ex) {
						throw err("bad escape");
					}
					pos += 4;
					break;
				default:
					sb.append(e);
				}
			}
			throw err("unterminated string");
		}
	}
}
