package TelveTra;

public class StringUtils
{
}
