package TelveTra;

/**
 * A SharePoint request whose dates are given and read in UTC: SpsConfig sets DateInUtc=TRUE
 * on it when it configures the connection.
 */
public class DateUtcConnection extends Connection2
{
}
