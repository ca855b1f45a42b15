package TelveTra;

/**
 * What a lookup of a connection gives back: the item it found (such as a function a source can
 * run), or an ErrorResult where the lookup failed. Connection listeners are handed on as ResultData.
 */
public interface ResultData
{
}
