package TelveTra;

// Marker interface.

public interface Marker3 {
}
