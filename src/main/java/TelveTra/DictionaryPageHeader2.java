/*
 * Holds a dictionary page header, made of a value count, an encoding name and an optional sorted
 * flag, and reads it from or writes it to a stream with a CompactProtocol, field by field. read
 * takes fields 1 to 3 and skips anything unknown or of an unexpected type. write emits num_values
 * always, encoding when it is not null, and is_sorted only when that flag was marked as read.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Dictionary page header with encoding
 */
public class DictionaryPageHeader2 {
    /** Number of values in the dictionary *required*. */
    public int numValues;

    /** The value encoding of this page *required*. */
    public String encoding;

    public boolean sorted;
    /**
     * Presence flags; the constructor fills them with false so isSortedSet never unboxes a null.
     * Only index 1, for is_sorted, is touched in this class.
     */
    private Boolean[] setFlags = new Boolean[2];

    private static final StructDescriptor DICTIONARY_PAGE_HEADER_DESC = 
        new StructDescriptor("DictionaryPageHeader");
    /**
     * Field ids 1, 2 and 3 match the case labels in read.
     */
    private static final FieldDescriptor NUM_VALUES_FIELD_DESC = 
        new FieldDescriptor("num_values", (byte)8, (short)1);
    private static final FieldDescriptor ENCODING_FIELD_DESC = 
        new FieldDescriptor("encoding", (byte)8, (short)2);
    private static final FieldDescriptor IS_SORTED_FIELD_DESC = 
        new FieldDescriptor("is_sorted", (byte)2, (short)3);

    public DictionaryPageHeader2() {
        for( int i = 0; i < setFlags.length; i++ ) {
            this.setFlags[i] = false;
        }
    }

    public DictionaryPageHeader2(int numValues, String encoding ) {
        this();
        this.numValues = numValues;
        this.encoding = encoding;
    }

    public int getNumValues() {
        return this.numValues;
    }
    
    public String getEncoding() {
        return this.encoding;
    }

    public void read( InputStream _iprot, CompactProtocol protocol)
        throws Exception {
        TField _field;
        protocol.reset();
        while( true ) {
            _field = protocol.readHeader( _iprot );
            // protocol.restore pairs with the reset at the start of read and runs before the loop
            // ends on the stop field.
            if( _field.type == TStop.STOP ) { 
              protocol.restore();
              break; 
            }
            switch( _field.id ) {
              case 1: // NUM_VALUES
                if( _field.type == TStop.I32 ) {
                    this.numValues = protocol.readInt( _iprot );
                    
                } 
                else { 
                    ProtocolUtil.skip( protocol, _field.type, _iprot );
                }
                break;
              case 2: // ENCODING
                if( _field.type == TStop.I32 ) {
                    int eId = protocol.readInt( _iprot );
                    // The wire carries an int id; Encodings.toName turns it into the name kept
                    // here, and write maps it back with Encodings.toId.
                    this.encoding = Encodings.toName( eId );
                
                } 
                else { 
                    ProtocolUtil.skip( protocol, _field.type, _iprot );
                }
                break;
              case 3: // IS_SORTED
                if( _field.type == TStop.BOOL ) {
                    this.sorted = protocol.readBoolean( _iprot );
                    // setSorted is private and called only here, so write emits is_sorted only for
                    // headers where it was read, even if the public sorted field is changed.
                    this.setSorted( true );
                } 
                else { 
                    ProtocolUtil.skip( protocol, _field.type, _iprot );
                }
                break;
              default:
                ProtocolUtil.skip( protocol, _field.type, _iprot);
            }
        }
    }
    
    public boolean isSortedSet() {
        return this.setFlags[1];
    }
    private void setSorted(boolean value) {
        this.setFlags[1] = value;
    }


    public void write( CompactProtocol protocol, OutputStream _oprot )
            throws IOException {
        protocol.resetFor(DICTIONARY_PAGE_HEADER_DESC);
        protocol.writeFieldHeader(NUM_VALUES_FIELD_DESC, _oprot);
        protocol.writeInt( this.numValues, _oprot );
        protocol.flush();
        // A null encoding omits field 2 entirely rather than writing an id.
        if( this.encoding != null ) {
            protocol.writeFieldHeader(ENCODING_FIELD_DESC, _oprot);
            protocol.writeInt( Encodings.toId(this.encoding), _oprot );
            protocol.flush();
        }
        if (isSortedSet()) {
            protocol.writeFieldHeader(IS_SORTED_FIELD_DESC, _oprot);
            protocol.writeBoolean( this.sorted, _oprot );
            protocol.flush();
        }
        // writeStop ends the struct begun by resetFor; sync follows it.
        protocol.writeStop(_oprot);
        protocol.sync();
    }

}
