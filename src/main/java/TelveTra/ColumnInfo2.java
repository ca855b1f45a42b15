package TelveTra;

public class ColumnInfo2
{
}
