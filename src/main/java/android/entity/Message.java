/*
 * Mutable holder for one stored text message row, with one field per column. Getters return
 * exactly what the setters stored, with no checks or conversion.
 */
package android.entity;

/**
 * One SMS row of the store. Type follows the store: 1 received, 2 sent, 3 draft, 4 outbox,
 * 5 failed.
 */
public class Message {
	private long id;
	/**
	 * Groups messages into a conversation; MessageThread bases both its equality and its hash on
	 * this value alone.
	 */
	private long thread_id;
	private String address;
	private String person;
	/**
	 * Stored as a long; the tests fill it with millisecond clock values from
	 * System.currentTimeMillis and Calendar.
	 */
	private long date;
	private String subject;
	private String body;
	/**
	 * The tests insert 0 for unread and 1 for read; opening a conversation turns its 0 rows into
	 * 1.
	 */
	private boolean read;
	private int type;
	private boolean RTL;
	/**
	 * True while the row shows its delete box instead of its content.
	 */
	public boolean deleteLayout;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getThread_id() {
		return thread_id;
	}

	public void setThread_id(long thread_id) {
		this.thread_id = thread_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRTL(boolean RTL) {
		this.RTL = RTL;
	}
}
