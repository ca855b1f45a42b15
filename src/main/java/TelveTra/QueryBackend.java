/*
 * Contract for a backend that reports whether it is open, prepares a DictionaryFactory and returns
 * readers by descriptor and name.
 */
package TelveTra;

interface QueryBackend {
    boolean isOpen();

    DictionaryFactory prepareQuery(ColumnDescriptor2 descriptor, DictionaryPageHeader header) throws Exception;

    BaseFieldReader getTable(ColumnDescriptor2 descriptor, String name) throws Exception;

    BaseFieldReader getTableWithContext(ColumnDescriptor2 descriptor, String name, DictionaryFactory factory) throws Exception;
}
