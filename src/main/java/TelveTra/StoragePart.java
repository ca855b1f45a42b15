package TelveTra;

/**
 * A part of a multipart upload; a client keeps the parts not yet completed in its pending list,
 * which its reset clears.
 */
public class StoragePart
{
}
