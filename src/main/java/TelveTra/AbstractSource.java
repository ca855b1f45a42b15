package TelveTra;

public abstract class AbstractSource extends SourceBase {
}
