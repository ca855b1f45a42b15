package TelveTra;

// Index, name and values of an entry.
class ValueEntry {
    public String name;
    public int index;
    public Object[] values;
}
