/*
 * Mutable column-lookup flags; all start true except showApiCall and includeHidden.
 */
package TelveTra;

class ColumnQueryOptions {
	
	public boolean includeTableColumns = true;
	public boolean includeSynonyms = true;
	public boolean includeNonSearchable = true;
	
	public boolean showApiCall = false;
	public boolean includeHidden = false;	// Whether to include hidden columns
}
