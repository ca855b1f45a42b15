/*
 * Calls a public getStore(String) method on any object by reflection and wraps each result in a
 * ReflectedStore.
 */
package TelveTra;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StoreLookup {
    private Object target;
    private Method getStoreMethod;

    public StoreLookup(Object target) throws Exception {
        this.target = target;
        // The method is resolved once here; getMethod throws NoSuchMethodException when the target
        // has no public getStore(String).
        this.getStoreMethod = target.getClass().getMethod("getStore", String.class);
    }

    public Store lookupStore(String storeName) throws Exception {
        Object reflectedStore = null;
        try {
            reflectedStore = getStoreMethod.invoke(this.target, storeName);
        } catch (InvocationTargetException targetException) {
            // An Exception thrown inside getStore is unwrapped and rethrown as it is, while an
            // Error stays wrapped in the InvocationTargetException.
            Throwable cause = targetException.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            } else {
                throw targetException;
            }
        }

        return new ReflectedStore(reflectedStore);
    }
}
