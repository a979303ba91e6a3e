/*
 * Runs a read-eval-print loop inside the constructor. Each input line is split into words, the
 * first word picks a method by name and argument count, the rest are converted to that method's
 * parameter types, and the result is printed. Methods declared by Object are skipped. A conversion
 * failure does not stop the loop: the next overload with the same name and count is tried.
 */
package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A typed console over a target object. Each line "method arg ..." calls the target's public method
 * of that name and argument count and prints the result; an argument with spaces goes in double
 * quotes. Argument types: String, numbers, boolean, Date "yyyy-MM-dd HH:mm:ss", List "a,b",
 * Map "k=v,k=v", a class with a static create(Map) given as "k=v,k=v", and "null".
 * The constructor reads standard input until "quit" or its end.
 */
public class CmdLine {
	private final Object target;

	public CmdLine(Object target) throws IOException {
		this(target, new BufferedReader(new InputStreamReader(System.in)), System.out);
	}

	/**
	 * Takes any reader and stream, and returns only after "quit" or the end of input.
	 */
	CmdLine(Object target, BufferedReader in, PrintStream out) throws IOException {
		this.target = target;
		while (true) {
			out.print("> ");
			out.flush();
			String line = in.readLine();
			if (line == null) {
				break;
			}
			List words = split(line);
			if (words.isEmpty()) {
				continue;
			}
			String name = (String) words.remove(0);
			if (name.equals("quit")) {
				break;
			}
			out.println(call(name, (String[]) words.toArray(new String[words.size()])));
		}
	}

	private String call(String name, String[] args) {
		Method[] methods = target.getClass().getMethods();
		TreeSet names = new TreeSet();
		String problem = null;
		// getMethods gives no fixed order, so when two overloads both accept the words, the one
		// found first wins; "set 5" may call set(int) or set(String).
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getDeclaringClass() == Object.class) {
				continue;
			}
			names.add(m.getName());
			if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
				continue;
			}
			Object[] values = new Object[args.length];
			try {
				for (int j = 0; j < args.length; j++) {
					values[j] = convert(args[j], m.getParameterTypes()[j]);
				}
			} catch (Exception e) {
				// Only the last conversion error is kept, and it is shown only if no overload of
				// that name and count succeeds.
				problem = "bad argument: " + e.getMessage();
				continue;
			}
			try {
				Object result = m.invoke(target, values);
				// A void method prints "done"; a null result prints "null" through String.valueOf.
				return m.getReturnType() == Void.TYPE ? "done" : format(result);
			} catch (InvocationTargetException e) {
				return "error: " + e.getCause();
			} catch (IllegalAccessException e) {
				return "error: " + e;
			}
		}
		return problem != null ? problem : "no method " + name + " with " + args.length + " argument(s); methods: " + names;
	}

	static Object convert(String s, Class type) throws Exception {
		// "null" gives null only for object types; for an int it falls through, and
		// Integer.valueOf("null") throws NumberFormatException.
		if (s.equals("null") && !type.isPrimitive()) {
			return null;
		} else if (type == String.class) {
			return s;
		} else if (type == Integer.TYPE || type == Integer.class) {
			return Integer.valueOf(s);
		} else if (type == Long.TYPE || type == Long.class) {
			return Long.valueOf(s);
		} else if (type == Double.TYPE || type == Double.class) {
			return Double.valueOf(s);
		} else if (type == Boolean.TYPE || type == Boolean.class) {
			if (!s.equals("true") && !s.equals("false")) {
				throw new IllegalArgumentException("not true/false: " + s);
			}
			return Boolean.valueOf(s);
		} else if (type == Date.class) {
			// Parsed leniently in the local time zone; the pattern holds a space, so the argument
			// must be quoted on the line.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} else if (type == List.class || type == Collection.class) {
			// The length check is needed because "".split(",") gives one empty element; "a,b"
			// gives [a, b].
			return s.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(s.split(",")));
		}
		// Any other type is read as comma-separated key=value pairs; each pair splits at its first
		// '=', so "k=a=b" maps k to "a=b", and a repeated key keeps its last value.
		Map map = new HashMap();
		String[] pairs = s.split(",");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("not key=value: " + pairs[i]);
			}
			map.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
		}
		if (type == Map.class) {
			return map;
		}
		// A type with no public create(Map) makes getMethod throw, and call reports that as a bad
		// argument.
		Method create = type.getMethod("create", new Class[] {Map.class});
		if (!Modifier.isStatic(create.getModifiers())) {
			throw new IllegalArgumentException("cannot make a " + type.getName());
		}
		return create.invoke(null, new Object[] {map});
	}

	/** An array or collection prints one element a line. */
	private static String format(Object result) {
		if (result != null && result.getClass().isArray()) {
			List list = new ArrayList();
			for (int i = 0; i < Array.getLength(result); i++) {
				list.add(Array.get(result, i));
			}
			result = list;
		}
		if (!(result instanceof Collection)) {
			return String.valueOf(result);
		}
		StringBuffer sb = new StringBuffer();
		for (Iterator it = ((Collection) result).iterator(); it.hasNext();) {
			// Elements are joined with newlines, so an empty collection or array prints an empty
			// line.
			sb.append(sb.length() == 0 ? "" : "\n").append(it.next());
		}
		return sb.toString();
	}

	private static List split(String line) {
		List words = new ArrayList();
		StringBuffer word = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			// A quote toggles quoting and starts a word but is not kept, so "" yields an empty
			// argument and a"b c"d yields the single word ab cd.
			if (c == '"') {
				quoted = !quoted;
				if (word == null) {
					word = new StringBuffer();
				}
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null) {
					words.add(word.toString());
					word = null;
				}
			} else {
				if (word == null) {
					word = new StringBuffer();
				}
				word.append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}
}
