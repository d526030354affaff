package ZenteVan;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of a host object found by name and parameter types at run time (the host is
 * not known when the driver is built). Subclasses bind each method to a slot once and invoke
 * it by slot.
 */
public class ReflectiveInvoker {

	protected static final Class<?> intType = int.class;
	protected static final Class<?> stringType = String.class;

	private final Object target;
	private final Method[] methods;

	public ReflectiveInvoker(Object target, int methodCount) throws Exception {
		if (target == null)
			throw new IllegalArgumentException("No object to call.");
		this.target = target;
		this.methods = new Method[methodCount];
	}

	/** Binds slot index to the public method of the host with this name and parameter types. */
	protected void bindMethod(int index, String name, Class<?>[] parameterTypes) throws Exception {
		Method m = target.getClass().getMethod(name, parameterTypes);
		m.setAccessible(true);
		methods[index] = m;
	}

	/** Calls the method bound to the slot; an exception it throws is rethrown as it is. */
	protected Object invokeMethod(int index, Object... args) throws Exception {
		Method m = methods[index];
		if (m == null)
			throw new IllegalStateException("No method is bound to slot " + index + ".");
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw e;
		}
	}
}
