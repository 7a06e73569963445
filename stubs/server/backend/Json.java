/*
 * Stand-in backend for the app's tests (see BackendServer): the small JSON reader and writer it
 * answers with. Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long or Double.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) {
			throw p.error("trailing text");
		}
		return v;
	}

	private Object value() {
		char c = peek();
		switch (c) {
		case '{':
			return object();
		case '[':
			return array();
		case '"':
			return string();
		case 't':
			return word("true", Boolean.TRUE);
		case 'f':
			return word("false", Boolean.FALSE);
		case 'n':
			return word("null", null);
		default:
			return number();
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		i++;
		ws();
		if (peek() == '}') {
			i++;
			return m;
		}
		while (true) {
			ws();
			String k = string();
			ws();
			expect(':');
			ws();
			m.put(k, value());
			ws();
			if (peek() == ',') {
				i++;
				continue;
			}
			expect('}');
			return m;
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<Object>();
		i++;
		ws();
		if (peek() == ']') {
			i++;
			return l;
		}
		while (true) {
			ws();
			l.add(value());
			ws();
			if (peek() == ',') {
				i++;
				continue;
			}
			expect(']');
			return l;
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			// Raw control characters are kept, though standard JSON requires them escaped, and a
			// string that never closes ends in StringIndexOutOfBoundsException rather than
			// error().
			char c = s.charAt(i++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = s.charAt(i++);
			switch (c) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				i += 4;
				break;
			// Any other escaped character, \" \\ and \/ among them, is kept as is, so unknown
			// escapes pass here that standard JSON rejects.
			default: b.append(c);
			}
		}
	}

	private Object number() {
		int start = i;
		// Any run of these characters counts as a number, so a leading + or leading zeros pass,
		// which standard JSON rejects; a malformed run such as "-" fails with
		// NumberFormatException instead of error().
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
			i++;
		}
		String n = s.substring(start, i);
		if (n.isEmpty()) {
			throw error("unexpected character");
		}
		if (n.indexOf('.') >= 0 || n.indexOf('e') >= 0 || n.indexOf('E') >= 0) {
			return Double.valueOf(n);
		}
		return Long.valueOf(n);
	}

	private Object word(String w, Object v) {
		if (!s.startsWith(w, i)) {
			throw error("unexpected word");
		}
		i += w.length();
		return v;
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
	}

	private char peek() {
		if (i >= s.length()) {
			throw error("unexpected end");
		}
		return s.charAt(i);
	}

	private void expect(char c) {
		if (peek() != c) {
			throw error("expected " + c);
		}
		i++;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first) {
					b.append(',');
				}
				first = false;
				write(b, o);
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String t) {
		b.append('"');
		for (int k = 0; k < t.length(); k++) {
			char c = t.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		b.append('"');
	}
}
