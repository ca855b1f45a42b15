/*
 * Adapts script parser callbacks to a ProgressListener. Only onData is forwarded, passing its row
 * id and column id on as progress; every other callback does nothing.
 */
package TelveTra;

class ProgressListenerAdapter implements ScriptParserListener
{
    ProgressListener listener;

    public ProgressListenerAdapter(ProgressListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onData(byte[] data, String storeId, long rowId, int colId)
    {
        // A null listener turns every call into a no-op.
        if (listener != null)
        {
            listener.onProgress(rowId, colId);
        }
    }

    @Override
    public void onNames(String[] tableState, boolean[] vector)
    {
    }

    @Override
    public void onEntry(String tableName, int by, int from, String data, boolean[] vector)
    {
    }

    @Override
    public void onStatus(int message, boolean[] progress)
    {
    }

    @Override
    public void onCode(int events)
    {
    }
}
