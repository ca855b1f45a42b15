/*
 * Holds two objects created once per instance and returns them regardless of the arguments: invoke
 * gives the second and invokeAlt the first, so repeated calls on one instance return the same
 * objects.
 */
package TelveTra;

class SharedObjectFactory extends RefCountedTask {

  @Override
  public Object invoke(String factoryType, String connectorID, String configLocation, String instanceName) {
    return secondValue;
  }

  private Object firstValue;
  private Object secondValue;

  public SharedObjectFactory ()
  {
    this.firstValue = new Object();
    this.secondValue = new Object();
  }

  @Override
  public Object invokeAlt(String factoryType, String connectorID, String configLocation, String instanceName) {
    return firstValue;
  }
}
