/*
 * Extends a message row with the number of messages in its thread; equality and hash follow the
 * thread id only, so a set keeps one row per conversation.
 */
package android.entity;

/**
 * A conversation row: its newest message plus the count of the thread's messages. Two rows are
 * equal when they have the same thread id.
 */
public class MessageThread extends Message {
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MessageThread
				&& ((MessageThread) other).getThread_id() == getThread_id();
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits, so two thread ids can share a hash and still be
		// unequal.
		return (int) getThread_id();
	}
}
