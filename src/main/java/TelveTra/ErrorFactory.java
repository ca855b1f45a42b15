package TelveTra;

public class ErrorFactory
{
}
