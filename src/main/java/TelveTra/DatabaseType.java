/*
 * Lists the two database kinds, MySQL and TDS.
 */
package TelveTra;

public enum DatabaseType
{
  MySQL,
  TDS
}
