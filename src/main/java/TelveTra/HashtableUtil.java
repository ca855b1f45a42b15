package TelveTra;

public class HashtableUtil
{
}
