package TelveTra;

public class PathResolver
{
}
