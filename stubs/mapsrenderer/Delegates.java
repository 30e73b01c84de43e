/*
 * STAND-IN for Google Play services' map renderer (see MapsRenderer): the client library reaches
 * the renderer through interfaces (IGoogleMapDelegate, the marker and polyline delegates, ...) of
 * which the home screen calls only some members. This makes an interface's object from a model
 * class: a call runs the model's public method of the same name and parameter types, and a member
 * the model does not have fails saying so.
 */
package mapsrenderer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

final class Delegates {

	private Delegates() {
	}

	static <T> T of(Class<T> type, Object model) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			switch (method.getName()) {
				case "equals":
					if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == Object.class) {
						return proxy == args[0];
					}
					break;
				case "hashCode":
					if (method.getParameterCount() == 0) {
						return System.identityHashCode(proxy);
					}
					break;
				case "toString":
					if (method.getParameterCount() == 0) {
						return model.toString();
					}
					break;
				case "asBinder":
					// the renderer runs in the app's own process: there is no binder to hand out
					return null;
				default:
					break;
			}
			Method own;
			try {
				own = model.getClass().getMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
				throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName()
						+ " is not in the map renderer stand-in");
			}
			own.setAccessible(true);
			try {
				return own.invoke(model, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}
}
