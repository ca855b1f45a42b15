package TelveTra;

/**
 * A protocol server that keeps privileges per user.
 */
interface SecuredConnection {

  /** Grants a privilege to a user on a database, or on every database when database is null. */
  void applyPrivilege(String database, String user, Privilege privilege) throws Exception;
}
