package TelveTra;

public class ExceptionUtil extends Exception
{
}
