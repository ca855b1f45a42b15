/*
 * Holds one schema element record and moves it to and from a stream as a struct of numbered fields
 * through CompactProtocol. Enumerated members (type, repetition type, converted type) are kept as
 * names and mapped to integer codes by the paired name and code methods, when read decodes and
 * when write encodes. A string-held member counts as present when non-null; the five int members
 * track presence in fieldSet, which the fluent setters and read mark. write emits only present
 * members, in id order, then a stop marker.
 */
package TelveTra;

import java.io.InputStream;
import java.io.OutputStream;

public class SchemaElement {
    private static final StructDescriptor STRUCT_DESC = new StructDescriptor("SchemaElement");
    /**
     * The ids here, 1 to 9, must match the case labels in read so a written element reads back
     * into the same members.
     */
    private static final TField TYPE_FIELD_DESC = new TField("type", FieldType.I32, (short)1);
    private static final TField TYPE_LENGTH_FIELD_DESC = new TField("type_length", FieldType.I32, (short)2);
    private static final TField REPETITION_TYPE_FIELD_DESC = new TField("repetition_type", FieldType.I32, (short)3);
    private static final TField NAME_FIELD_DESC = new TField("name", FieldType.STRING, (short)4);
    private static final TField NUM_CHILDREN_FIELD_DESC = new TField("num_children", FieldType.I32, (short)5);
    private static final TField CONVERTED_TYPE_FIELD_DESC = new TField("converted_type", FieldType.I32, (short)6);
    private static final TField SCALE_FIELD_DESC = new TField("scale", FieldType.I32, (short)7);
    private static final TField PRECISION_FIELD_DESC = new TField("precision", FieldType.I32, (short)8);
    private static final TField FIELD_ID_FIELD_DESC = new TField("field_id", FieldType.I32, (short)9);
    /**
     * Presence flags by index: 0 typeLength, 1 numChildren, 2 scale, 3 precision, 4 fieldId. A
     * member whose flag is false is skipped by write even if it holds a value.
     */
    private Boolean[] fieldSet = new Boolean[5];
    /**
     * Stored by name; the name must be one typeCode recognises, or write encodes -1.
     */
    public String type;
    public int typeLength;
    /**
     * Held by name; read stores the upper-case form returned by repetitionName.
     */
    public String repetitionType;
    public String name;
    public int numChildren;
    public String convertedType;
    public int scale;
    public int precision;
    public int fieldId;

    public SchemaElement() {
        // The boxed array starts as nulls; setting every entry to FALSE keeps the has methods from
        // unboxing null.
        for(int i=0;i<this.fieldSet.length;i++) {
            this.fieldSet[i] = Boolean.FALSE;
        }

    }

    public SchemaElement(String name) {
        // Chains to the no-argument constructor so the presence flags are initialized.
        this();
        this.name = name;
    }

    /**
     * No flag is set: a non-null value is what makes hasRepetitionType true, and null clears it.
     */
    public SchemaElement setRepetitionType(String repetitionType) {
        this.repetitionType = repetitionType;
        return this;
    }

    public SchemaElement setType(String type) {
        this.type = type;
        return this;
    }

    public SchemaElement setConvertedType(String convertedType) {
        this.convertedType = convertedType;
        return this;
    }

    /**
     * Each int setter also marks its member present, so write emits it even when the value is 0.
     */
    public SchemaElement setPrecision(int precision) {
        this.precision = precision;
        this.markPrecisionSet(true);
        return this;
    }

    public SchemaElement setNumChildren(int numChildren) {
        this.numChildren = numChildren;
        this.markNumChildrenSet(true);
        return this;
    }

    public SchemaElement setScale(int scale) {
        this.scale = scale;
        this.markScaleSet(true);
        return this;
    }

    /**
     * Passing false hides the member from write and its has method without clearing the stored
     * value.
     */
    public void markNumChildrenSet(boolean b) {
        this.fieldSet[1] = b;
    }

    public void markPrecisionSet(boolean b) {
        this.fieldSet[3] = b;
    }

    public void markScaleSet(boolean b) {
        this.fieldSet[2] = b;
    }

    public SchemaElement setTypeLength(int typeLength) {
        this.typeLength = typeLength;
        this.markTypeLengthSet(true);
        return this;
    }

    public void markTypeLengthSet(boolean b) {
        this.fieldSet[0] = b;
    }

    public void read(InputStream is,CompactProtocol iprot) throws Exception {
        // The protocol is reset before the first header and restored at the stop marker,
        // bracketing this struct's read.
        iprot.reset();

        // Members absent from the stream are not reset, so reading into a reused instance keeps
        // their earlier values.
        while(true) {
            // Fields may arrive in any order because dispatch is by id; a repeated id overwrites
            // the earlier value.
            TField schemeField = iprot.readHeader(is);
            if (schemeField.type == FieldType.STOP) {
                iprot.restore();
                return;
            }

            // A known id is stored only when its wire type is the expected one; otherwise, and for
            // unknown ids, the value is skipped and the member keeps what it had.
            switch(schemeField.id) {
                case 1:
                    if (schemeField.type == FieldType.I32) {
                        // A code outside 0 to 7 yields null, so hasType reports false afterwards.
                        this.type = this.typeName(iprot.readInt(is));
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 2:
                    if (schemeField.type == FieldType.I32) {
                        this.typeLength = iprot.readInt(is);
                        this.markTypeLengthSet(true);
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 3:
                    if (schemeField.type == FieldType.I32) {
                        this.repetitionType = repetitionName(iprot.readInt(is));
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 4:
                    if (schemeField.type == FieldType.STRING) {
                        this.name = iprot.readString(is);
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 5:
                    if (schemeField.type == FieldType.I32) {
                        this.numChildren = iprot.readInt(is);
                        this.markNumChildrenSet(true);
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 6:
                    if (schemeField.type == FieldType.I32) {
                        // An unknown converted-type code likewise becomes null.
                        this.convertedType = this.convertedTypeName(iprot.readInt(is));
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 7:
                    if (schemeField.type == FieldType.I32) {
                        this.scale = iprot.readInt(is);
                        this.markScaleSet(true);
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 8:
                    if (schemeField.type == FieldType.I32) {
                        this.precision = iprot.readInt(is);
                        this.markPrecisionSet(true);
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                case 9:
                    if (schemeField.type == FieldType.I32) {
                        // fieldId is stored and its presence flag is set, so hasFieldId() is true
                        // after a read.
                        this.fieldId = iprot.readInt(is);
                        this.fieldSet[4] = true;
                    } else {
                        ProtocolUtil.skip(iprot, schemeField.type,is);
                    }
                    break;
                default:
                    ProtocolUtil.skip(iprot, schemeField.type,is);
            }
        }

    }

    /**
     * Codes 0 to 7 map to the physical type names; other codes give null.
     */
    public String typeName(int value) {
        switch(value) {
            case 0:
                return "BOOLEAN";
            case 1:
                return "INT32";
            case 2:
                return "INT64";
            case 3:
                return "INT96";
            case 4:
                return "FLOAT";
            case 5:
                return "DOUBLE";
            case 6:
                return "BYTE_ARRAY";
            case 7:
                return "FIXED_LEN_BYTE_ARRAY";
            default:
                return null;
        }
    }

    /**
     * Inverse of typeName, exact and case-sensitive; null or an unknown name gives -1, while
     * "INT64" gives 2 and typeName(2) gives "INT64" back.
     */
    public int typeCode(String value) {
        if ("BOOLEAN".equals(value)) {
            return 0;
        } else if ("INT32".equals(value)) {
            return 1;
        } else if ("INT64".equals(value)) {
            return 2;
        } else if ("INT96".equals(value)) {
            return 3;
        } else if ("FLOAT".equals(value)) {
            return 4;
        } else if ("DOUBLE".equals(value)) {
            return 5;
        } else if ("BYTE_ARRAY".equals(value)) {
            return 6;
        } else {
            return "FIXED_LEN_BYTE_ARRAY".equals(value) ? 7 : -1;
        }
    }

    /**
     * Codes 0 to 21 map to converted type names; other codes give null.
     */
    public String convertedTypeName(int value) {
        switch(value) {
            case 0:
                return "UTF8";
            case 1:
                return "MAP";
            case 2:
                return "MAP_KEY_VALUE";
            case 3:
                return "LIST";
            case 4:
                return "ENUM";
            case 5:
                return "DECIMAL";
            case 6:
                return "DATE";
            case 7:
                return "TIME_MILLIS";
            case 8:
                return "TIME_MICROS";
            case 9:
                return "TIMESTAMP_MILLIS";
            case 10:
                return "TIMESTAMP_MICROS";
            case 11:
                return "UINT_8";
            case 12:
                return "UINT_16";
            case 13:
                return "UINT_32";
            case 14:
                return "UINT_64";
            case 15:
                return "INT_8";
            case 16:
                return "INT_16";
            case 17:
                return "INT_32";
            case 18:
                return "INT_64";
            case 19:
                return "JSON";
            case 20:
                return "BSON";
            case 21:
                return "INTERVAL";
            default:
                return null;
        }
    }

    /**
     * Inverse of convertedTypeName, case-sensitive, with -1 for null or an unknown name; "DECIMAL"
     * gives 5.
     */
    public int convertedTypeCode(String value) {
        if ("UTF8".equals(value)) {
            return 0;
        } else if ("MAP".equals(value)) {
            return 1;
        } else if ("MAP_KEY_VALUE".equals(value)) {
            return 2;
        } else if ("LIST".equals(value)) {
            return 3;
        } else if ("ENUM".equals(value)) {
            return 4;
        } else if ("DECIMAL".equals(value)) {
            return 5;
        } else if ("DATE".equals(value)) {
            return 6;
        } else if ("TIME_MILLIS".equals(value)) {
            return 7;
        } else if ("TIME_MICROS".equals(value)) {
            return 8;
        } else if ("TIMESTAMP_MILLIS".equals(value)) {
            return 9;
        } else if ("TIMESTAMP_MICROS".equals(value)) {
            return 10;
        } else if ("UINT_8".equals(value)) {
            return 11;
        } else if ("UINT_16".equals(value)) {
            return 12;
        } else if ("UINT_32".equals(value)) {
            return 13;
        } else if ("UINT_64".equals(value)) {
            return 14;
        } else if ("INT_8".equals(value)) {
            return 15;
        } else if ("INT_16".equals(value)) {
            return 16;
        } else if ("INT_32".equals(value)) {
            return 17;
        } else if ("INT_64".equals(value)) {
            return 18;
        } else if ("JSON".equals(value)) {
            return 19;
        } else if ("BSON".equals(value)) {
            return 20;
        } else {
            return "INTERVAL".equals(value) ? 21 : -1;
        }
    }

    /**
     * Returns upper-case names for codes 0 to 2 and null otherwise.
     */
    public static String repetitionName(int value) {
        switch(value) {
            case 0:
                return "REQUIRED";
            case 1:
                return "OPTIONAL";
            case 2:
                return "REPEATED";
            default:
                return null;
        }
    }

    public static int repetitionCode(String value) {
        // Lower-cases first, so any letter case matches; write calls this only when repetitionType
        // is non-null.
        String strvalue = value.toLowerCase();
        if ("required".equals(strvalue)) {
            return 0;
        } else if ("optional".equals(strvalue)) {
            return 1;
        } else {
            return "repeated".equals(strvalue) ? 2 : -1;
        }
    }

    public boolean hasType() {
        return this.type != null;
    }

    /**
     * Index 4 is set in this class only by read, when field 9 arrives with an int type.
     */
    public boolean hasFieldId() {
        return this.fieldSet[4];
    }

    public boolean hasPrecision() {
        return this.fieldSet[3];
    }

    public boolean hasScale() {
        return this.fieldSet[2];
    }

    public boolean hasConvertedType() {
        return this.convertedType != null;
    }

    public boolean hasRepetitionType() {
        return this.repetitionType != null;
    }

    public boolean hasNumChildren() {
        return this.fieldSet[1];
    }

    public boolean hasTypeLength() {
        return this.fieldSet[0];
    }

    /**
     * Returns the stored count even when hasNumChildren is false; on a fresh instance that value
     * is 0.
     */
    public int getNumChildren() {
        return this.numChildren;
    }

    public void write(CompactProtocol oprot,OutputStream os) throws Exception {
        // Members are written in ascending id order, each as a header then its value, with a flush
        // after each.
        oprot.resetFor(STRUCT_DESC);
        if (this.hasType()) {
            oprot.writeFieldHeader(TYPE_FIELD_DESC,os);
            // An unrecognised type name is written as -1.
            oprot.writeInt(typeCode(this.type),os);
            oprot.flush();
        }

        if (this.hasTypeLength()) {
            oprot.writeFieldHeader(TYPE_LENGTH_FIELD_DESC,os);
            oprot.writeInt(this.typeLength,os);
            oprot.flush();
        }

        if (this.hasRepetitionType()) {
            oprot.writeFieldHeader(REPETITION_TYPE_FIELD_DESC,os);
            // Lower-case and upper-case repetition names both encode; an unknown name writes -1.
            oprot.writeInt(repetitionCode(this.repetitionType),os);
            oprot.flush();
        }

        // name has no has method; it is written whenever non-null.
        if (this.name != null) {
            oprot.writeFieldHeader(NAME_FIELD_DESC,os);
            oprot.writeString(this.name,os);
            oprot.flush();
        }

        if (this.hasNumChildren()) {
            oprot.writeFieldHeader(NUM_CHILDREN_FIELD_DESC,os);
            oprot.writeInt(this.numChildren,os);
            oprot.flush();
        }

        if (this.hasConvertedType()) {
            oprot.writeFieldHeader(CONVERTED_TYPE_FIELD_DESC,os);
            oprot.writeInt(convertedTypeCode(this.convertedType),os);
            oprot.flush();
        }

        if (this.hasScale()) {
            oprot.writeFieldHeader(SCALE_FIELD_DESC,os);
            oprot.writeInt(this.scale,os);
            oprot.flush();
        }

        if (this.hasPrecision()) {
            oprot.writeFieldHeader(PRECISION_FIELD_DESC,os);
            oprot.writeInt(this.precision,os);
            oprot.flush();
        }

        if (this.hasFieldId()) {
            oprot.writeFieldHeader(FIELD_ID_FIELD_DESC,os);
            oprot.writeInt(this.fieldId,os);
            oprot.flush();
        }

        // The stop marker ends the struct; read returns at the same marker.
        oprot.writeStop(os);
        oprot.sync();
    }
}
