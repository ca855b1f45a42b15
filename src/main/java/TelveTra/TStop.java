package TelveTra;

/**
 * Thrift wire type codes, the values a field's type is compared against: STOP ends a struct.
 */
public interface TStop {
    /**
     * These must stay equal to Thrift's wire type codes, since field types are compared against
     * them.
     */
    byte STOP = 0;
    byte BOOL = 2;
    byte BYTE = 3;
    byte DOUBLE = 4;
    byte I16 = 6;
    byte I32 = 8;
    byte I64 = 10;
    byte STRING = 11;
    byte STRUCT = 12;
    byte MAP = 13;
    byte SET = 14;
    byte LIST = 15;
}
