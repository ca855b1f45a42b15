package TelveTra;

/**
 * The bytes a codec describes itself with, such as the LZMA properties.
 */
class CodecBuffer extends ByteStack
{
}
