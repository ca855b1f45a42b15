/*
 * Holds a name together with a prefix and a base path. setPrefix and setName keep fullName equal
 * to "prefix:name", or to just name when the prefix is empty. matchesName compares a string,
 * ignoring case, with the full name, the bare name and the joined path.
 */
package TelveTra;

/**
 * A name with an optional prefix and base path.
 */
class QualifiedName {
  public String name;
  public String prefix;
  public String basePath;
  public String fullName;

  public QualifiedName() {
    name = "";
    prefix = "";
    basePath = "";
    fullName = "";
  }

  public QualifiedName(String name) {
    this.name = name;
    this.prefix = "";
    this.basePath = "";
    this.fullName = name;
  }

  public QualifiedName(String prefix, String name, String basePath, String fullName) {
    this.name = name;
    this.prefix = prefix;
    this.basePath = basePath;
    this.fullName = fullName;
  }

  public QualifiedName(QualifiedName source) {
    this.name = source.name;
    this.prefix = source.prefix;
    this.basePath = source.basePath;
    this.fullName = source.fullName;
  }

  public String getPath() {
    String path = name;
    // A slash is added only when basePath is non-empty and does not already end in one. So
    // basePath "a" with name "b" gives "a/b", "a/" also gives "a/b", and an empty basePath gives
    // just "b".
    if (basePath.length() > 0 && !basePath.endsWith("/")) {
      path = "/" + path;
    }
    return basePath + path;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
    if ( this.prefix.length() > 0 ) {
      fullName = this.prefix + ":" + this.name;
    }
    else {
      fullName = name;
    }
  }

  public void setName(String name) {
    this.name = name;
    setPrefix(this.prefix);
  }

  public boolean matchesName(String s) {
    return fullName.equalsIgnoreCase(s) ||
        name.equalsIgnoreCase(s) ||
        s.equalsIgnoreCase(getPath());
  }
}
