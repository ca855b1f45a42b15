/*
 * execute looks up a field by the credential string and, if it finds one, asks the vendor for a
 * receiver, then configures it. fetch drains that receiver into a list until it runs dry or is
 * interrupted. fetch returns an empty list when no field was found or execute never ran.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class QueryExecutor extends QueryTask {

	private RecordReceiver receiver;
	private TagContainer context;
	
	public QueryExecutor(DataVendor vendor,
			InputConfig config,
			Object credential,
			@SuppressWarnings("rawtypes") Hashtable filters, 
			TagContainer context) {
		super(vendor, config, credential, filters);
		this.context = context;
	}

	@Override
	public void execute() throws Exception {
		// credential must be a String here; any other type fails with ClassCastException.
		final FieldInfo messenger = vendor.findField((String)credential);			
		if (messenger != null) {
			@SuppressWarnings("rawtypes")
			Hashtable params = filters;
			// A missing filter table is replaced by an empty one, so the receiver always gets a
			// map.
			if (params == null) {			
				params = new Hashtable();
			}
			receiver = vendor.createReceiver(config, messenger, params, context); 
		}
		
		if (receiver != null) {
			receiver.setCommit(1);
			receiver.setFetchSize(-1);
			if (context instanceof TagContext) {
				receiver.setContext((TagContext)context);
			}
		}
	}
	
	@Override
	public List<Record> fetch() throws CastException {
		final List<Record> list = new ArrayList<Record>();
		if (receiver == null) return list;
		while(true) {
			if (receiver.isInterrupted()) {
				break;
			}
			if (receiver.fetchNext(-1)) {
				list.add(receiver.getRecord());
			} else {
				break;
			}
		}		

		return list;
	}
}
