package TelveTra;

/**
 * The result of a lookup that failed: nothing was found under the name looked up.
 */
public class ErrorResult implements ResultData
{
}
