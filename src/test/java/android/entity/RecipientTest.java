/*
 * Checks Recipient parsing and validation as static calls on plain strings. The field splits on
 * commas, each entry trimmed, into name and number, with a bare number used as both. Validation
 * accepts only digits with an optional leading plus, in every entry.
 */
package android.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/**
 * How the recipient field is parsed and validated.
 */
public class RecipientTest {
	@Test
	public void theFieldSplitsOnCommasIntoNamesAndNumbers() {
		ArrayList<Recipient> recipients = Recipient.getRecipients(" Ann Lee <5551001>, 5551002 ");
		assertEquals(2, recipients.size());
		assertEquals("Ann Lee", recipients.get(0).getName());
		assertEquals("5551001", recipients.get(0).getNumber());
		assertEquals("5551002", recipients.get(1).getName());
		assertEquals("5551002", recipients.get(1).getNumber());
		// Equality ignores the name: the same number under another name still matches.
		assertEquals(new Recipient("Someone <5551001>"), recipients.get(0));
		// Blank or null input gives null, not an empty list.
		assertNull(Recipient.getRecipients("  "));
		assertNull(Recipient.getRecipients(null));
	}

	@Test
	public void onlyDigitsWithALeadingPlusAreValid() {
		assertTrue(Recipient.isValidRecipient("5551001"));
		assertTrue(Recipient.isValidRecipient("+15551234567"));
		assertTrue(Recipient.isValidRecipient("Ann Lee <+15551234567>,5551002"));
		// A plus is accepted only at the start of a number.
		assertFalse(Recipient.isValidRecipient("555+1001"));
		// One bad entry fails the whole field.
		assertFalse(Recipient.isValidRecipient("5551001,Bob"));
		assertFalse(Recipient.isValidRecipient("Ann <55a>"));
		assertFalse(Recipient.isValidRecipient(" "));
	}
}
