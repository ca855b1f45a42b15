package TelveTra;

public class LogLevels
{
}
