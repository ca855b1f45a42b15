/*
 * An ArrayList under its own name, adding no members or behaviour.
 */
package TelveTra;

public class CloneableList<T> extends java.util.ArrayList<T>
{
}
