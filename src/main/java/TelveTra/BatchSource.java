/*
 * Supplies the batches to process and a call that closes the source.
 */
package TelveTra;

import java.util.List;

public interface BatchSource {

    List<Batch> getBatches();

    void close();

}
