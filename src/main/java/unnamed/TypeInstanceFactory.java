/*
 * Callback that builds an instance of T for a given reflective Type.
 */
package unnamed;

import java.lang.reflect.Type;

public interface TypeInstanceFactory<T>{
	  public T createInstance(Type type);	
	}
