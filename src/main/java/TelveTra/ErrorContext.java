package TelveTra;

public class ErrorContext
{
}
