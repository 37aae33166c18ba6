package biz.cyvevel.android.view;

import android.widget.MultiAutoCompleteTextView;

/**
 * Splits the recipient field on ','.
 */
public class CommaTokenizer extends MultiAutoCompleteTextView.CommaTokenizer {
}
