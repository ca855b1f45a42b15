package TelveTra;

public class Expression
{
}
