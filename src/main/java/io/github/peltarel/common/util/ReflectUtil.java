/*
 * Reflection helpers: one filters a class's own declared methods by a predicate on the method
 * name, the other calls a declared method chosen by name and by the runtime classes of its
 * arguments.
 */
package io.github.peltarel.common.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ReflectUtil {
    public static Iterable<Method> getConditionedDeclaredMethod(Class<?> clazz, Function<String, Boolean> condition) {
        return Arrays.stream(clazz.getDeclaredMethods())
                .filter(method -> condition.apply(method.getName()))
                .collect(Collectors.toList());
    }

    public static Object callMethodByName(
            Object obj,
            String methodName,
            Object... params
    ) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Lookup uses each argument's exact runtime class, so a parameter declared as a supertype
        // or primitive is not matched and NoSuchMethodException follows; a null argument throws
        // NullPointerException, and inherited methods are not searched.
        return obj
                .getClass()
                .getDeclaredMethod(
                        methodName,
                        Stream.of(params)
                                .map(Object::getClass)
                                .toArray(Class[]::new)
                )
                .invoke(obj, params);
    }
}
