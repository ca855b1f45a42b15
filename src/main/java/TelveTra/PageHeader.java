/*
 * Holds one page header: its type, the sizes before and after compression, a CRC and up to four
 * kinds of page-specific sub-header. read decodes a field-numbered struct from a stream with
 * CompactProtocol and builds each nested header through that header's own read. write encodes the
 * type, both sizes and every non-null sub-header, so which sub-header is set decides what kind of
 * page is written.
 */
package TelveTra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PageHeader implements Cloneable {

    /** Page type name as read from the stream */
    public String readType;

    /**
     * Page type name used by write; read fills readType instead, so a header that has only been
     * read writes no type field.
     */
    public String type;

    /** Uncompressed page size */
    public int    uncompressedPageSize;

    /** Compressed page size */
    public int    compressedPageSize;

    /** CRC of the page contents */
    public int    crc;

    /**  
     * Headers for page specific data.
     */
    public DataPageHeader       dataPageHeader;
    /**
     * Only one of these is normally set; write emits every one that is non-null.
     */
    public IndexPageHeader      indexPageHeader;
    public DictionaryPageHeader2 dictionaryPageHeader;
    public PageHeaderV2         dataPageHeaderV2;

    private static final TMessage STRUCT_DESC                  = new TMessage(
        "PageHeader");
    /**
     * Field ids 1 to 8 are what read switches on; they must match the ids used by the writer of
     * the stream.
     */
    private static final TField TYPE_FIELD_DESC                = new TField(
        "type", TStop.I32, (short) 1);
    private static final TField UNCOMPRESSED_SIZE_FIELD_DESC   = new TField(
        "uncompressed_page_size", TStop.I32, (short) 2);
    private static final TField COMPRESSED_SIZE_FIELD_DESC     = new TField(
        "compressed_page_size", TStop.I32, (short) 3);
    private static final TField CRC_FIELD_DESC                 = new TField(
        "crc", TStop.I32, (short) 4);
    private static final TField DATA_PAGE_HEADER_FIELD_DESC    = new TField(
        "data_page_header", TStop.STRUCT, (short) 5);
    private static final TField INDEX_PAGE_HEADER_FIELD_DESC   = new TField(
        "index_page_header", TStop.STRUCT, (short) 6);
    private static final TField DICTIONARY_PAGE_HEADER_FIELD_DESC = new TField(
        "dictionary_page_header", TStop.STRUCT, (short) 7);
    private static final TField DATA_PAGE_HEADER_V2_FIELD_DESC = new TField(
        "data_page_header_v2", TStop.STRUCT, (short) 8);

    public PageHeader() {}

    /**
     * Sets no sub-header and no crc; callers add a sub-header with a setter before writing.
     */
    public PageHeader(String type, int uncompressedPageSize,
            int compressedPageSize) {
        this();
        this.type = type;
        this.uncompressedPageSize = uncompressedPageSize;
        this.compressedPageSize = compressedPageSize;
    }

    /**
     * Loops over field headers until STOP. Each known id is accepted only with its expected wire
     * type; a mismatched type or unknown id is skipped with ProtocolUtil.skip, so extra fields do
     * not break decoding.
     */
    public void read(InputStream inputStream, CompactProtocol compactProtocol)
            throws Exception {
        TField field;
        compactProtocol.reset();

        while (true) {
            field = compactProtocol.readHeader(inputStream);
            if (field.type == TStop.STOP) {
                break;
            }
            switch (field.id) {
            case 1:
                if (field.type == TStop.I32) {
                    // The numeric code becomes a name; an unknown code such as 7 yields null.
                    this.readType = pageTypeName(compactProtocol.readInt(inputStream));
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 2:
                if (field.type == TStop.I32) {
                    this.uncompressedPageSize = compactProtocol.readInt(inputStream);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;

            case 3:
                if (field.type == TStop.I32) {
                    this.compressedPageSize = compactProtocol.readInt(inputStream);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 4:
                if (field.type == TStop.I32) {
                    // crc is filled only here; write does not emit field 4.
                    this.crc = compactProtocol.readInt(inputStream);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 5:
                if (field.type == TStop.STRUCT) {
                    // A fresh nested header is created and reads its own struct from the same
                    // protocol, which tracks nesting across the inner reset and restore.
                    this.dataPageHeader = new DataPageHeader();
                    dataPageHeader.read(inputStream, compactProtocol);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            case 6:
                if (field.type == TStop.STRUCT) {
                    this.indexPageHeader = new IndexPageHeader();
                    indexPageHeader.read(inputStream, compactProtocol);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;

            case 7:
                if (field.type == TStop.STRUCT) {
                    this.dictionaryPageHeader = new DictionaryPageHeader2();
                    dictionaryPageHeader.read(inputStream, compactProtocol);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;

            case 8:
                if (field.type == TStop.STRUCT) {
                    this.dataPageHeaderV2 = new PageHeaderV2();
                    dataPageHeaderV2.read(inputStream, compactProtocol);
                } else {
                    ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                }
                break;
            default:
                ProtocolUtil.skip(compactProtocol, field.type, inputStream);
                break;
            }
        }
        // Paired with the reset at the start; skipping it would leave the protocol's field state
        // from this struct in place for the caller.
        compactProtocol.restore();
    }

    /**
     * Maps codes 0 to 3 to DATA_PAGE, INDEX_PAGE, DICTIONARY_PAGE and DATA_PAGE_V2; any other code
     * returns null.
     */
    public String pageTypeName(int typeCode) {
        switch (typeCode) {
        case 0:
            return "DATA_PAGE";
        case 1:
            return "INDEX_PAGE";
        case 2:
            return "DICTIONARY_PAGE";
        case 3:
            return "DATA_PAGE_V2";
        default:
            return null;
        }
    }

    public int getUncompressedPageSize() {
        return this.uncompressedPageSize;
    }

    public int getCompressedPageSize() {
        return this.compressedPageSize;
    }

    public DictionaryPageHeader2 getDictionaryPageHeader() {
        return this.dictionaryPageHeader;
    }

    public DataPageHeader getDataPageHeader() {
        return this.dataPageHeader;
    }

    public PageHeaderV2 getDataPageHeaderV2() {
        return this.dataPageHeaderV2;
    }

    /**
     * Setters return this so that a header can be built in one chained expression.
     */
    public PageHeader setDictionaryPageHeader(
        DictionaryPageHeader2 dictionaryPageHeader) {
        this.dictionaryPageHeader = dictionaryPageHeader;
        return this;
    }

    public PageHeader setDataPageHeader(DataPageHeader dataPageHeader) {
        this.dataPageHeader = dataPageHeader;
        return this;
    }

    public PageHeader setDataPageHeaderV2(PageHeaderV2 dataPageHeaderV2) {
        this.dataPageHeaderV2 = dataPageHeaderV2;
        return this;
    }

    /**
     * Presence is defined by non-null references, not by separate flags.
     */
    private boolean isSetDataPageHeader() {
        return this.dataPageHeader != null;
    }

    private boolean isSetIndexPageHeader() {
        return this.indexPageHeader != null;
    }

    private boolean isSetDictionaryPageHeader() {
        return this.dictionaryPageHeader != null;
    }

    private boolean isSetDataPageHeaderV2() {
        return this.dataPageHeaderV2 != null;
    }

    /**
     * Field order is id order: type, both sizes, then sub-headers 5 to 8, each followed by flush.
     */
    public void write(CompactProtocol compactProtocol, OutputStream outputStream)
            throws IOException {
        compactProtocol.resetFor(STRUCT_DESC);
        if (this.type != null) {
            compactProtocol.writeFieldHeader(TYPE_FIELD_DESC, outputStream);
            // PageTypes.pageTypeCode turns the name back into its numeric code before writing.
            compactProtocol.writeInt(PageTypes.pageTypeCode(this.type), outputStream);
            compactProtocol.flush();
        }
        // Both sizes are written unconditionally; a zero size is written as zero.
        compactProtocol.writeFieldHeader(UNCOMPRESSED_SIZE_FIELD_DESC,
            outputStream);
        compactProtocol.writeInt(this.uncompressedPageSize, outputStream);
        compactProtocol.flush();
        compactProtocol.writeFieldHeader(COMPRESSED_SIZE_FIELD_DESC,
            outputStream);
        compactProtocol.writeInt(this.compressedPageSize, outputStream);
        compactProtocol.flush();
        // The outer and inner checks test the same condition, so a sub-header is written exactly
        // when it is non-null.
        if (this.dataPageHeader != null) {
            if (this.isSetDataPageHeader()) {
                compactProtocol.writeFieldHeader(DATA_PAGE_HEADER_FIELD_DESC,
                    outputStream);
                this.dataPageHeader.write(compactProtocol, outputStream);
                compactProtocol.flush();
            }
        }
        if (this.indexPageHeader != null) {
            if (this.isSetIndexPageHeader()) {
                compactProtocol.writeFieldHeader(INDEX_PAGE_HEADER_FIELD_DESC,
                    outputStream);
                this.indexPageHeader.write(compactProtocol, outputStream);
                compactProtocol.flush();
            }
        }
        if (this.dictionaryPageHeader != null) {
            if (this.isSetDictionaryPageHeader()) {
                compactProtocol.writeFieldHeader(DICTIONARY_PAGE_HEADER_FIELD_DESC,
                    outputStream);
                this.dictionaryPageHeader.write(compactProtocol, outputStream);
                compactProtocol.flush();
            }
        }
        if (this.dataPageHeaderV2 != null) {
            if (this.isSetDataPageHeaderV2()) {
                compactProtocol.writeFieldHeader(DATA_PAGE_HEADER_V2_FIELD_DESC,
                    outputStream);
                this.dataPageHeaderV2.write(compactProtocol, outputStream);
                compactProtocol.flush();
            }
        }
        // The STOP marker ends the struct so that read's loop terminates; sync completes the
        // struct started by resetFor.
        compactProtocol.writeStop(outputStream);
        compactProtocol.sync();
    }
}
