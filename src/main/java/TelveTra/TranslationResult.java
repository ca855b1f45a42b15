package TelveTra;

/**
 * What a connection makes of a parsed statement when it translates it for its source.
 */
public class TranslationResult
{
}
