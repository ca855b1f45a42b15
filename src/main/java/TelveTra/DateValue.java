package TelveTra;

public class DateValue
{
}
