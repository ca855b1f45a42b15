package TelveTra;

public class ValueType
{
}
