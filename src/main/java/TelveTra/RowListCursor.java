/*
 * Cursor over a list of Record rows, each read as a MessageWrapper, that maps the cursor's columns
 * to slots once and then reads cell strings by slot. fillColumnLabels builds the slots after
 * initialize and after setSource. A slot with index 0 or more reads that position of the row's
 * value vector; any other index reads by ColumnRef from the row data. getRawValue and reset save
 * and restore the rows and slots references together.
 */
package TelveTra;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// =========================================================================
// cursor: from list of rows
// =========================================================================

class RowListCursor extends CursorBase {

    private List<Record> rows;
    private Object skipValue;
    private boolean caseSensitive;
    private boolean useLogicalName;
    private boolean qualifyNames;
    private ColumnSlot[] slots;

    public RowListCursor( ConnectionHolder context,
      TreeNode query, List<Record> rows ) {

        super( context, query );

        this.rows = rows;
        // Defaults: names are not case sensitive, logical table names are used for prefixes, and
        // names are unqualified.
        this.caseSensitive = false;
        this.useLogicalName = true;
        this.qualifyNames = false;
    }

    @Override
    public void initialize( Hashtable<String, Variable> table ) throws Exception {

        super.initialize( table );
        fillColumnLabels();
    }

    @Override
    void setSource( Object source ) throws Exception {

        this.rows = (List<Record>) source;
        // Old slots are dropped and rebuilt for the new rows before the cursor is moved with
        // absolute(-1).
        this.slots = null;
        fillColumnLabels();
        absolute( -1 );
    }

    public void setSkipValue( Object skipValue ) {

        this.skipValue = skipValue;
    }

    public void setQualifyNames( boolean qualify ) {

        this.qualifyNames = qualify;
    }

    public void setCaseSensitive( boolean sensitive ) {

        this.caseSensitive = sensitive;
    }

    public void setUseLogicalName( boolean useLogicalName ) {

        this.useLogicalName = useLogicalName;
    }

    @Override
    public int getRowCount() {

        // A null list counts as zero rows.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getRawValue() {

        // Only references are stored, not copies, so later changes to the list show in the saved
        // state.
        SavedState s = new SavedState();
        s.slots = this.slots;
        s.rows = this.rows;
        return s;
    }

    @Override
    public void reset( Object state ) {

        SavedState s = (SavedState) state;
        this.slots = s.slots;
        this.rows = s.rows;
        super.reset( state );
    }

    @Override
    public boolean previous() throws Exception {

        // With rows null, previous and next return false without calling the base class.
        return rows != null && super.previous();
    }

    @Override
    public boolean next() throws Exception {

        return rows != null && super.next();
    }

    @Override
    public void close() throws Exception {

        // The closed check makes a second close do nothing.
        if ( !closed ) {
          slots = null;
          rows = null;
          super.close();
        }
    }

    // =====================================================================
    // internals
    // =====================================================================

    @Override
    protected String readValue( int index ) throws Exception {

        ColumnSlot slot = slots[ index ];
        int i = slot.index;

        // get value
        String value = null;
        Record row = rows.get( rowIndex );
        if ( row == null ) return null;
        // Positional slot: an index past the end of the row's vector leaves the value null.
        if ( i > -1 ) {
          Vector v = ((MessageWrapper) row).getValues();
          if ( v.size() > i )
            value = (String) v.get( i );
        }
        else if ( !row.isNull() )
          value = ((MessageWrapper) row).getRowData().getValue(
            slot.column, true );

        // check the skip value
        if ( skipValue != null && skipValue.equals( value ) )
          value = null;

        // A value equal to skipValue has already become null here; for example, with skipValue
        // "N/A" a cell holding "N/A" reads as null.
        return value;
    }

    private void fillColumnLabels() throws Exception {

        // find fields in specified map
        HashMap index = null;
        // The name-to-position map comes from the first row only, and its positions are used for
        // every row.
        if ( rows != null && rows.size() > 0
          && ( (MessageWrapper) rows.get( 0 )).hasIndex() )
            index = ( (MessageWrapper) rows.get( 0 )).getIndex();

        // compute column bindings
        if ( columns == null ) {
          slots = new ColumnSlot[ 0 ]; return;
        }
        slots = new ColumnSlot[ columns.size() ];
        for ( int i = 0; i < columns.size(); i++ ) {
          ColumnSlot slot = new ColumnSlot();
          ItemColumn info = columns.get( i ).getColumnSpec();

          // reference columns
          if ( !StringUtils2.isEmpty( info.reference ) ) {
            // Reference columns get index -2, so readValue uses the ColumnRef parsed from the
            // name.
            slot.index = -2;
            slot.column = StringUtils.parseColumnRef( info.name );
          }
          else
          // check for field name in the index
          if ( index != null && info.name != null ) {
            // prepare label
            String label;
            // The label is always lowercased. Example: qualifyNames true, caseSensitive false,
            // useLogicalName true, table logical name Orders and column Id give orders.id; an
            // empty prefix gives just id.
            if ( caseSensitive || !qualifyNames )
              label = info.name.toLowerCase();
            else {
              String prefix = useLogicalName 
                ? info.getTable().getLogicalName() : info.getTable().getName();
              label = StringUtils2.isEmpty( prefix ) ? info.name.toLowerCase()
                : ( prefix + "." + info.name ).toLowerCase();
            }

            // get index of column
            Object colIndex = null;
            // The lowercased label is tried first, then the unchanged name, so a map keyed by Id
            // still matches.
            if ( index.containsKey( label ) )
              colIndex = index.get( label );
            else
            if ( index.containsKey( info.name ) )
              colIndex = index.get( info.name );
            if ( colIndex != null )
              slot.index = ((Integer) colIndex ).intValue();
            else
              slot.index = -1;
          }
          else {
            // prepare values with columns
            slot.index = -1;
            String schemaField;
            if ( qualifyNames ) {
              String prefix = info.getTable().getName();
              // Without a table name, the prefix falls back to tableInfo's name.
              if ( prefix == null && tableInfo != null )
                prefix = tableInfo.getName();
              schemaField =  prefix + "." + info.name;
            }
            else schemaField = info.name;

            // prepare field name
            if ( schemaField != null ) {
              schemaField = StringUtils2.normalizeName( schemaField, true );
              if ( info != null ) {
                slot.column = StringUtils.parseColumnRef( schemaField );
                if ( slot.column == null ) {
                  // If the normalized name yields no ColumnRef, the simplified name is written
                  // back into info.name and parsed instead; this changes the column spec itself.
                  info.name = StringUtils2.simplifyName( info.name );
                  slot.column = StringUtils.parseColumnRef( info.name );
                }
              }
            }
          }
          slots[ i ] = slot;
        }
    }

    /**
     * Snapshot type returned by getRawValue and consumed by reset.
     */
    class SavedState {

        public List<Record> rows;
        public ColumnSlot[] slots;

        public SavedState() {

        }
    }

    class ColumnSlot {

        /**
         * index is a position in the row's value vector, -1 for lookup by column and -2 for
         * reference columns.
         */
        public int index;
        public ColumnRef column;

        public ColumnSlot() {

        }
    }
}
