/*
 * Holds one contact found for a phone number: its id, display name and photo bitmap, with the
 * number set alongside. The fields are plain, with no checks, so any value set, null included, is
 * kept as given.
 */
package android.entity;

import android.graphics.Bitmap;

/**
 * What the contacts lookup gives for a phone number, with the contact's photo.
 */
public class ContactInfo {
	private long id;
	private String phoneNumber;
	private String displayName;
	private Bitmap photo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
