package javax.arabic;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Replacement for the Arabic reshaping library: gives Arabic letters their joined presentation
 * forms through the platform's ArabicShaping and leaves every other character as it is.
 */
public class Reshape {
	private static final ArabicShaping SHAPING = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);

	public static String reshape(String text) {
		try {
			return SHAPING.shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
