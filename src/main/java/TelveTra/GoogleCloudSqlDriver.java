package TelveTra;

/**
 * Driver for Google Cloud SQL databases.
 */
class GoogleCloudSqlDriver extends DriverOption {

  @Override
  public String getDriverClassName() {
    return "com.google.cloud.sql.Driver";
  }


  @Override
  protected OptionBase createDriver() {
    // Every call returns a fresh instance of this class.
    return new GoogleCloudSqlDriver();
  }
}
