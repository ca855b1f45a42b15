/*
 * Combines a codec spec, connection settings, a name and a set of QueryBackend options into one
 * value, with equals and hashCode defined so it can act as a key in hash-based collections.
 * Options compare as sets, whatever their order.
 */
package TelveTra;

import java.util.HashSet;
import java.util.Iterator;

public class ConnectionKey
{
  private CodecSpec provider;
  private ConnectionSettings settings;
  private String name;
  /**
   * Held by reference, so changing the set after construction changes this key's equality and
   * hash.
   */
  private HashSet<QueryBackend> options;

  public ConnectionKey(CodecSpec provider, ConnectionSettings settings, String name, HashSet<QueryBackend> options) {
    this.provider = provider;
    this.settings = settings;
    this.name = name;
    this.options = options;
  }

  public CodecSpec getProvider() { return this.provider; }
  public ConnectionSettings getSettings() { return this.settings; }
  public String getName() { return this.name; }
  public HashSet<QueryBackend> getOptions() { return this.options; }


  public boolean equals(Object obj) {
    if(obj instanceof ConnectionKey) {
      ConnectionKey item = (ConnectionKey)obj;
      // The provider is compared by reference, while the settings and name are compared with
      // equals.
      return (item.provider == this.provider) &&
        (item.settings.equals(this.settings)) &&
        (item.name.equals(this.name)) &&
        (sameOptions(item.options, this.options));
    }
    else
      return false;
  }

  /**
   * With no duplicates in a HashSet, equal size plus every element of item1 being found in item2
   * means both sets hold the same elements.
   */
  private boolean sameOptions(HashSet<QueryBackend> item1, HashSet<QueryBackend> item2) {
    return (item1.size() == item2.size()) &&
      (containsAll(item1, item2));
  }

  public int hashCode() {
    // A null field throws NullPointerException here, as it does in equals.
    return provider.hashCode() ^ settings.hashCode() ^ name.hashCode() ^ (ArrayUtils.arrayHashCode(options.toArray()));
  }

  /**
   * Stops at the first element of item1 that item2 lacks. An empty item1 gives true.
   */
  private boolean containsAll(HashSet<QueryBackend> item1, HashSet<QueryBackend> item2) {
    Iterator<QueryBackend> iter = item1.iterator();
    while(iter.hasNext()) {
      QueryBackend key = iter.next();
      if(!item2.contains(key))
        return false;
    }

    return true;
  }

  public String toString() {
    return provider + " " + settings + " " + name + "  " + options;
  }

}
