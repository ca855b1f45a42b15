/*
 * Reads and writes a compact-protocol struct with four optional fields: binary max and min (ids 1
 * and 2) and long null and distinct counts (ids 3 and 4). Binaries count as present when they are
 * non-null, while the two counts rely on flags in isSet. read and write emit and expect the same
 * ids and end the struct with a STOP field.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Statistics {

	// The upper bound (optional).
	public Binary max;
	// The lower bound (optional).
	public Binary min;
	// Count of null values.
	public long nullCount;
	public long distinctCount;
	/**
	 * Index 0 flags nullCount and index 1 flags distinctCount. The entries start as null, which is
	 * why the checks below use Boolean.TRUE.equals.
	 */
	private Boolean[] isSet = new Boolean[2];

	private static final StructHeader STRUCT_DESC
		= new StructHeader("Statistics");

	private static final FieldHeader MAX_FIELD_DESC
		= new FieldHeader("max", (byte) 11, (short) 1);

	private static final FieldHeader MIN_FIELD_DESC
		= new FieldHeader("min", (byte) 11, (short) 2);

	private static final FieldHeader NULL_COUNT_FIELD_DESC
		= new FieldHeader("null_count", (byte) 10, (short) 3);

	private static final FieldHeader DISTINCT_COUNT_FIELD_DESC
		= new FieldHeader("distinct_count", (byte) 10, (short) 4);

	public void read(InputStream iprot, CompactProtocol protocol)
		throws Exception
	{
		// The protocol is reset before the field loop and restored after the STOP field ends it.
		protocol.reset();

		while (true) {
			TField field = protocol.readHeader(iprot);
			if (field.type == FieldType.STOP) {
				break;
			}
			// Unknown ids, and known ids arriving with an unexpected type, are skipped rather than
			// rejected.
			switch (field.id) {
			case 1:
				if (field.type == FieldType.STRING) {
					max = protocol.readBinary(iprot);
				} else {
					ProtocolUtil.skip(protocol, field.type, iprot);
				}
				break;
			case 2:
				if (field.type == FieldType.STRING) {
					min = protocol.readBinary(iprot);
				} else {
					ProtocolUtil.skip(protocol, field.type, iprot);
				}
				break;
			case 3:
				if (field.type == FieldType.I64) {
					nullCount = protocol.readLong(iprot);
					// Only read sets this flag; assigning nullCount directly leaves it unset, and
					// write then omits the field.
					isSet[0] = true;
				} else {
					ProtocolUtil.skip(protocol, field.type, iprot);
				}
				break;
			case 4:
				if (field.type == FieldType.I64) {
					distinctCount = protocol.readLong(iprot);
					isSet[1] = true;
				} else {
					ProtocolUtil.skip(protocol, field.type, iprot);
				}
				break;
			default:
				ProtocolUtil.skip(protocol, field.type, iprot);
			}
		}
		protocol.restore();
	}

	// Returns true if field max is set (has been assigned a value) and false otherwise
	private boolean hasMax() {
		return this.max != null;
	}

	// Returns true if field min is set (has been assigned a value) and false otherwise
	private boolean hasMin() {
		return this.min != null;
	}

	public boolean isNullCountSet() {
		return Boolean.TRUE.equals(isSet[0]);
	}

	public boolean isDistinctCountSet() {
		return Boolean.TRUE.equals(isSet[1]);
	}

	public void write(CompactProtocol protocol, OutputStream oprot)
		throws IOException
	{
		// Each field present is written as a header, then its value, then a flush; absent fields
		// are left out entirely.
		protocol.resetFor(STRUCT_DESC);
		if (this.max != null) {
			if (hasMax()) {
				protocol.writeFieldHeader(MAX_FIELD_DESC, oprot);
				protocol.writeBinary(this.max, oprot);
				protocol.flush();
			}
		}
		if (this.min != null) {
			if (hasMin()) {
				protocol.writeFieldHeader(MIN_FIELD_DESC, oprot);
				protocol.writeBinary(this.min, oprot);
				protocol.flush();
			}
		}
		if (isNullCountSet()) {
			protocol.writeFieldHeader(NULL_COUNT_FIELD_DESC, oprot);
			protocol.writeLong(this.nullCount, oprot);
			protocol.flush();
		}
		if (isDistinctCountSet()) {
			protocol.writeFieldHeader(DISTINCT_COUNT_FIELD_DESC, oprot);
			protocol.writeLong(this.distinctCount, oprot);
			protocol.flush();
		}
		// The STOP field here is what ends read's loop on the other side.
		protocol.writeStop(oprot);
		protocol.sync();
	}
}
