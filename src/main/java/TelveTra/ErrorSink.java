package TelveTra;

/**
 * The listener of a bzip2 archiver; it takes the archiver events.
 */
interface ErrorSink extends ArchiveListener {
}
