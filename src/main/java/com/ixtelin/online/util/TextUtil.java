package com.ixtelin.online.util;

/**
 * Turns the server's escaped line breaks ("\n" as two characters) into real ones; null gives "".
 */
public class TextUtil {

	public static String formatText(String text) {
		if (text == null) {
			return "";
		}
		// trim also removes line breaks at either end, including ones just unescaped.
		return text.replace("\\n", "\n").trim();
	}

	public static String formatMessage(String message) {
		return formatText(message);
	}
}
