package TelveTra;

/**
 * Opens the stream of a large binary value that a row gives only as a reference: the class a
 * connection names in its BinaryDataOperation setting. The lookup record holds the reference
 * under "Value".
 */
interface BinaryDataHandler
{
	Object openStream(ConnectionHolder connection, ColumnInfo2 column, TelveTra.Record lookup) throws Exception;
}
