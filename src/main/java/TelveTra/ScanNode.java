package TelveTra;

/**
 * The scan a ScanFactory builds for a plan node within a scope.
 */
public interface ScanNode
{
}
