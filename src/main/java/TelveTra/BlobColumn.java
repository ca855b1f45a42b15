/*
 * Keeps a copy of a column's raw blob bytes while it is decoded. When it is written, it emits
 * those saved bytes under the column's tag in place of the base class encoding.
 */
package TelveTra;

class BlobColumn extends ArchiveColumn {

    byte[] blobBytes = null;

    @Override
    public void writeTo (
        BinaryWriter io)
        throws ArchiveException {

        if (this.blobBytes != null) {
            io.writeBytes(this.blobBytes, this.tag);
        }

        else {
            super.writeTo(io);
        }
    }

    @Override
    protected int decodeBlob(
        byte[] data,
        int dataPos) {

        // Only a positive dataLength copies bytes; with zero or less, blobBytes keeps its previous
        // value, null for a fresh column, and writeTo then falls back to the base writer.
        if (this.dataLength > 0) {
            this.blobBytes = 
                ByteUtil.copyRange(
                    data,
                    dataPos,
                    this.dataLength);
        }

        return super.decodeBlob(data, dataPos);
    }
}
