package TelveTra;

import java.util.ArrayList;
import java.util.List;

// <summary>
// Packet queueing.
// </summary>
class PacketQueue implements RecordConsumer {
	// private //
	private List<Record> list;
	/**
	 * Total of all records ever enqueued; drain() swaps in a new list but never resets this count.
	 */
	private int count = 0;

	// contructor
	PacketQueue() {
		// super
		super();

		// instantiate
		this.list = new ArrayList<Record>();
	}

	// data enqueued
	@Override
	public void enqueue(final Record data) throws CastException {
		// queued
		((MessageWrapper) data).setQueued(true);

		// enqueue
		this.list.add(data);

		// increase
		this.count++;
	}

	// queue
	List<Record> drain() {
		// save
		final List<Record> original = this.list;

		// reset
		this.list = new ArrayList<Record>();

		// return reference
		return original;
	}
}
