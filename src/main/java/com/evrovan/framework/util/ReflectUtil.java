/*
 * Reflection shortcuts that reach a method or field by name on an object's runtime class and
 * report failure by return value instead of exceptions.
 */
package com.evrovan.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public class ReflectUtil {

    public static int SUCCESS = 0;
    public static int ERROR_NO_FIELD = -1;
    public static int ERROR_OTHER = -2;

    public static Object invokeMethod(Object instance, String methodName, Class[] paramsTypes, Object[] params) {
        Object res = null;
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones; any failure returns null, as does a void or null-returning method.
            Method method = instance.getClass().getDeclaredMethod(methodName, paramsTypes);
            method.setAccessible(true);
            res = method.invoke(instance, params);
        } catch (Exception e) {}
        return res;
    }

    public static int setField(Object instance, String fieldName, Object fieldValue) {
        int res = SUCCESS;
        try {
            Field field = instance.getClass().getField(fieldName);
            field.setAccessible(true);
            field.set(instance, fieldValue);

        } catch (NoSuchFieldException e) {
            res = ERROR_NO_FIELD;
        } catch (Exception e) {
            res = ERROR_OTHER;
        }

        return res;
    }

}
