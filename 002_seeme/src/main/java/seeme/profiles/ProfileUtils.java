package seeme.profiles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import seeme.commons.profile.IProfile;
import seeme.system.SeeMeContextFactory;

/**
 * The parameters of profiles: maps and lists whose text form (toString) is JSON, as the profile
 * manager stores them in the settings, read back by {@link #getMap(Object)}. A profile inside the
 * parameters of another (a Queue's children, a Condition's branches) is a {@link Ref}: a map of its
 * template ID and its own parameters, rebuilt by {@link #getProfile(Map)}.
 */
public final class ProfileUtils {

	private ProfileUtils() {
	}

	/**
	 * A map of parameters whose text form is a JSON object.
	 */
	private static class JsonMap extends LinkedHashMap<Object, Object> {

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return json(this);
		}
	}

	/**
	 * A list of parameters whose text form is a JSON array.
	 */
	private static class JsonList extends ArrayList<Object> {

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return json(this);
		}
	}

	/**
	 * A profile inside parameters: a map of its "templateID" and its "parameters".
	 */
	public static class Ref extends JsonMap {

		private static final long serialVersionUID = 1L;

		public Ref(IProfile aProfile) {
			put("templateID", aProfile.getTemplateID());
			put("parameters", aProfile.getParameters());
		}
	}

	public static Map<Object, Object> createMap() {
		return new JsonMap();
	}

	public static List<Object> createList() {
		return new JsonList();
	}

	/**
	 * @param aParams parameters as a profile gave them (a map) or their text form
	 * @return the parameters as a map
	 * @throws IllegalArgumentException if the text is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> getMap(Object aParams) {
		if (aParams instanceof Map) {
			// A map is returned as it is, not copied, so changes to it reach the caller's map.
			return (Map<Object, Object>) aParams;
		}
		Parser parser = new Parser(String.valueOf(aParams));
		Object value = parser.value();
		// Text after the first value is an error, so "{}x" throws instead of being partly read.
		parser.end();
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("No parameter map: " + aParams);
		}
		return (Map<Object, Object>) value;
	}

	/**
	 * Sets the field of the target (or of a superclass) to the value under the key, if the map has
	 * the key; numbers are converted to the field's number type.
	 */
	public static void copy(Map<Object, Object> aMap, String aKey, String aFieldName, Object aTarget) {
		if (!aMap.containsKey(aKey)) {
			return;
		}
		Object value = aMap.get(aKey);
		// The nearest class that declares the name wins, so a subclass field hides one of the same
		// name in a superclass.
		for (Class<?> c = aTarget.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(aFieldName);
				field.setAccessible(true);
				// Converted through the text form, so "3" and 3 both fill an int. A Double such as
				// 3.0 would not, since Integer.valueOf rejects "3.0".
				if (field.getType() == int.class || field.getType() == Integer.class) {
					value = Integer.valueOf(value.toString());
				} else if (field.getType() == float.class || field.getType() == Float.class) {
					value = Float.valueOf(value.toString());
				} else if (field.getType() == double.class || field.getType() == Double.class) {
					value = Double.valueOf(value.toString());
				} else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
					value = Boolean.valueOf(value.toString());
				}
				field.set(aTarget, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No field " + aFieldName + " in " + aTarget.getClass());
	}

	/**
	 * Makes the profile a {@link Ref} (or its text form read back) stands for, through the profile
	 * manager's templates.
	 */
	public static IProfile getProfile(Map<String, Object> aRef) {
		return SeeMeContextFactory.getContext().getProfileManager().createProfile((String) aRef.get("templateID"),
				aRef.get("parameters"));
	}

	static String json(Object aValue) {
		StringBuilder b = new StringBuilder();
		write(b, aValue);
		return b.toString();
	}

	private static void write(StringBuilder aBuilder, Object aValue) {
		if (aValue == null || aValue instanceof Number || aValue instanceof Boolean) {
			aBuilder.append(aValue);
		} else if (aValue instanceof Map) {
			aBuilder.append('{');
			for (Iterator<? extends Map.Entry<?, ?>> i = ((Map<?, ?>) aValue).entrySet().iterator(); i.hasNext();) {
				Map.Entry<?, ?> e = i.next();
				// Keys are always written as strings, so they read back as strings: a key 1 comes
				// back as "1".
				write(aBuilder, String.valueOf(e.getKey()));
				aBuilder.append(':');
				write(aBuilder, e.getValue());
				aBuilder.append(i.hasNext() ? "," : "");
			}
			aBuilder.append('}');
		} else if (aValue instanceof List) {
			aBuilder.append('[');
			for (Iterator<?> i = ((List<?>) aValue).iterator(); i.hasNext();) {
				write(aBuilder, i.next());
				aBuilder.append(i.hasNext() ? "," : "");
			}
			aBuilder.append(']');
		} else {
			aBuilder.append('"');
			for (char c : aValue.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					aBuilder.append('\\').append(c);
				} else if (c < ' ') {
					aBuilder.append(String.format("\\u%04x", (int) c));
				} else {
					aBuilder.append(c);
				}
			}
			aBuilder.append('"');
		}
	}

	/**
	 * Reads the JSON that {@link #json(Object)} writes.
	 */
	private static final class Parser {

		private final String itsText;

		private int itsPos;

		Parser(String aText) {
			itsText = aText;
		}

		Object value() {
			skip();
			char c = peek();
			if (c == '{') {
				itsPos++;
				JsonMap map = new JsonMap();
				skip();
				if (peek() == '}') {
					itsPos++;
					return map;
				}
				do {
					skip();
					Object key = value();
					expect(':');
					map.put(key, value());
					skip();
				} while (next() == ',');
				// next() has just consumed the character after the last entry, and it must be the
				// closing brace.
				check(itsText.charAt(itsPos - 1) == '}');
				return map;
			} else if (c == '[') {
				itsPos++;
				JsonList list = new JsonList();
				skip();
				if (peek() == ']') {
					itsPos++;
					return list;
				}
				do {
					list.add(value());
					skip();
				} while (next() == ',');
				check(itsText.charAt(itsPos - 1) == ']');
				return list;
			} else if (c == '"') {
				itsPos++;
				StringBuilder b = new StringBuilder();
				for (char d = next(); d != '"'; d = next()) {
					if (d == '\\') {
						d = next();
						if (d == 'u') {
							// The four hex digits follow the u, so the position skips them after
							// decoding.
							d = (char) Integer.parseInt(itsText.substring(itsPos, itsPos + 4), 16);
							itsPos += 4;
						}
					}
					b.append(d);
				}
				return b.toString();
			}
			int start = itsPos;
			// A bare word ends at a separator, a closing bracket or a space, and is read as null,
			// a boolean, an Integer or else a Double.
			while (itsPos < itsText.length() && ",:]} ".indexOf(itsText.charAt(itsPos)) < 0) {
				itsPos++;
			}
			String word = itsText.substring(start, itsPos);
			if ("null".equals(word)) {
				return null;
			} else if ("true".equals(word) || "false".equals(word)) {
				return Boolean.valueOf(word);
			} else if (word.matches("-?\\d+")) {
				return Integer.valueOf(word);
			}
			return Double.valueOf(word);
		}

		void end() {
			skip();
			check(itsPos == itsText.length());
		}

		private void skip() {
			while (itsPos < itsText.length() && Character.isWhitespace(itsText.charAt(itsPos))) {
				itsPos++;
			}
		}

		private char peek() {
			check(itsPos < itsText.length());
			return itsText.charAt(itsPos);
		}

		private char next() {
			char c = peek();
			itsPos++;
			return c;
		}

		private void expect(char aChar) {
			skip();
			check(next() == aChar);
		}

		private void check(boolean aCondition) {
			if (!aCondition) {
				throw new IllegalArgumentException("Not valid profile parameters at " + itsPos + ": " + itsText);
			}
		}
	}
}
