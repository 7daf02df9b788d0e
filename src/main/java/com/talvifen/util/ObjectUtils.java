package com.talvifen.util;

import java.util.List;

/** Null and emptiness checks. */
public class ObjectUtils {
	public static boolean isNull(Object o) { return o == null; }

	public static boolean isNotNull(Object o) { return o != null; }

	public static boolean isNotEmpty(Object o) { return !isEmpty(o); }

	/** null, an empty or blank text, or an empty list. */
	public static boolean isEmpty(Object o) {
		return o == null || o instanceof CharSequence && o.toString().trim().length() == 0 || o instanceof List && ((List<?>) o).isEmpty();
	}
}
