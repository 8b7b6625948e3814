// Stand-in for AndBase (com.ab): date helpers, written from this app's callers.
package com.ab.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AbDateUtil {

	public static final String dateFormatYMD = "yyyy-MM-dd";

	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}
}
