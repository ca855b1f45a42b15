package TelveTra;

/**
 * Settings the codecs are made with; the codecs here take none of their own.
 */
public class WriterOptions
{
}
