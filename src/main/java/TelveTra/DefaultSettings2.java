/*
 * Sets TableParams buffer size 512, record size 136, page size 256.
 */
package TelveTra;

public class DefaultSettings2 
    extends TableParams {

    public DefaultSettings2() {
        this.bufferSize = 512;
        this.recordSize = 136;
        this.pageSize = 256;
    }
}
