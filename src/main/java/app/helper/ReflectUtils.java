/*
 * Calls a public static method found by class and method name through reflection. It returns the
 * method's result, boxed for primitives.
 */
package app.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {
    public static boolean romChecked;
    public static boolean useAltPath;

    public static Object invokeStatic(String className, String methodName, Object... args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        // Each parameter type is the runtime class of its argument, so a method is found only if
        // its declared types are exactly those classes. Every argument must be non-null.
        Class[] paramTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            paramTypes[i] = args[i].getClass();
        }
        Method method = clazz.getMethod(methodName, paramTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
