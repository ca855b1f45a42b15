package TelveTra;

import java.util.Hashtable;

/**
 * A source of records that a query task reads: it finds a field (an item it serves) by name
 * and opens a receiver over that field's records.
 */
interface DataVendor
{
	/** The field of that name, or null when the vendor has none. */
	FieldInfo findField(String name);

	/** A receiver over the records of field, filtered by params, for the element context. */
	@SuppressWarnings("rawtypes")
	RecordReceiver createReceiver(InputConfig config, FieldInfo field, Hashtable params, TagContainer context) throws Exception;
}
