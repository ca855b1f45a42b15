package TelveTra;

public class StringUtils2
{
}
