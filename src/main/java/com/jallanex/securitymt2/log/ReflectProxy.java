package com.jallanex.securitymt2.log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Base of the imp wrappers: a call on the proxy that init gives runs the target's method of the
 * same name and parameter types on mIns as it is at call time (a null mIns calls it as static).
 */
public class ReflectProxy {
	protected Object mIns = null;

	protected Object init(Class<?> iface, final Class<?> target, Object ins) {
		mIns = ins;
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Looked up on every call by name and exact parameter types, so target needs a
				// public method of that signature.
				Method m = target.getMethod(method.getName(), method.getParameterTypes());
				m.setAccessible(true);
				try {
					// mIns is read at call time, so a subclass may set it after init returns.
					return m.invoke(mIns, args);
				} catch (InvocationTargetException e) {
					// Rethrows the target's own exception instead of the reflection wrapper.
					throw e.getCause();
				}
			}
		});
	}
}
