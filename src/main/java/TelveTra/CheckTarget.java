package TelveTra;

/** Something a Toggleable may accept or refuse. */
public interface CheckTarget {
}
