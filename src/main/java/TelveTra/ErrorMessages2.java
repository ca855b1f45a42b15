package TelveTra;

public class ErrorMessages2
{
}
