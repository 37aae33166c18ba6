/*
 * Turns comma-separated recipient text into Recipient objects, where each part is either "Name
 * <number>" or a bare number. It also checks such text by validating each part's number character
 * by character. Two recipients are equal when their numbers match ignoring case, and the hash
 * comes from the number alone.
 */
package android.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Recipient implements Serializable {
	private long id;
	private String name;
	private String number;
	public String type = null;
	public boolean selected;

	public Recipient() {
	}

	/**
	 * Text with "<" splits into a name and a number: "Ann <+123>" gives name "Ann" and number
	 * "+123". Without "<", name and number are both the whole trimmed text.
	 */
	public Recipient(String input) {
		if (input.contains("<")) {
			this.name = input.substring(0, input.indexOf("<")).trim();
			this.number = input.substring(input.indexOf("<") + 1,
					input.indexOf(">")).trim();
		} else {
			this.name = input.trim();
			this.number = input.trim();
		}
	}

	public Recipient(long id, String name, String number) {
		super();
		this.id = id;
		this.name = name;
		this.number = number;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@Override
	public boolean equals(Object other) {
		Recipient recipientOther = (Recipient) other;
		return recipientOther.number.equalsIgnoreCase(this.number);
	}

	@Override
	public int hashCode() {
		return number.hashCode();
	}

	@Override
	public String toString() {
		// Gives the "name <number>" form that the String constructor parses back.
		return this.name + " <" + this.number + ">";
	}

	/**
	 * Null or blank input yields null rather than an empty list. Each comma piece becomes one
	 * Recipient, and split drops trailing empty pieces.
	 */
	public static ArrayList<Recipient> getRecipients(String input) {
		if (input == null || input.trim().length() == 0)
			return null;

		ArrayList<Recipient> recipients = new ArrayList<Recipient>();
		String[] addresses = input.trim().split(",");

		for (int i = 0; i < addresses.length; i++) {
			Recipient temp = new Recipient(addresses[i]);
			recipients.add(temp);
		}

		return recipients;
	}

	/**
	 * Stops at the first failing piece. A piece without both brackets is checked untrimmed, so the
	 * space in "Ann <1>, 2" makes " 2" fail, while "Ann <+12>,345" passes.
	 */
	public static boolean isValidRecipient(String input) {
		if (input == null || input.trim().length() == 0)
			return false;
		boolean flag = true;
		String[] addresses = input.trim().split(",");

		for (int i = 0; i < addresses.length; i++) {
			if (addresses[i].contains("<") && addresses[i].contains(">")) {
				if (!isValidPhone(addresses[i].substring(
						addresses[i].indexOf("<") + 1,
						addresses[i].indexOf(">")).trim())) {
					flag = false;
					break;
				}
			} else if (!isValidPhone(addresses[i])) {
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * Passes only strings of digits, each with an optional leading '+'. A '+' elsewhere fails it,
	 * and an empty string passes.
	 */
	private static boolean isValidPhone(String phone) {
		boolean flag = true;
		for (int j = 0; j < phone.length(); j++) {
			if (!Character.isDigit(phone.charAt(j))
					&& phone.charAt(j) != '+') {
				flag = false;
				break;
			} else if (phone.charAt(j) == '+' && j != 0) {
				flag = false;
				break;
			}
		}
		return flag;
	}
}
