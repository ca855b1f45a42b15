/*
 * Sub-interface of SourceBase that declares no members of its own.
 */
package TelveTra;

public interface ParquetSource2 extends SourceBase {

}
