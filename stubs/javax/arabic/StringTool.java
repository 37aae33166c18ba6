package javax.arabic;

/**
 * Replacement for the Arabic text helpers of the reshaping library.
 */
public class StringTool {
	/**
	 * True when the text holds at least one Arabic letter.
	 */
	public static boolean isArabic(String text) {
		for (int i = 0; text != null && i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.ARABIC
					&& Character.isLetter(text.charAt(i)))
				return true;
		}
		return false;
	}
}
