package TelveTra;

public class Record
{
}
