package TelveTra;

/**
 * Sets of privileges.
 */
final class Privileges {
  /** Every single privilege, without All_priv, which only names them together. */
  static final Privilege[] ALL;

  static {
    Privilege[] values = Privilege.values();
    ALL = new Privilege[values.length - 1];
    int count = 0;
    for (Privilege privilege : values) {
      if (privilege != Privilege.All_priv) {
        ALL[count++] = privilege;
      }
    }
  }

  private Privileges() {
  }
}
