// Stand-in for the app protector's runtime loader (not available here). The classes that call
// Loader.l keep their bodies in the native library "scp" (or "jlzaicxcpn"), which is not in the
// project; stubs/native/plain_natives.c stands in for both. Loader.l binds every native method of its
// calling class, and of the classes nested in it (a Kotlin companion object), to a plain answer
// chosen by its return type; the hidden results do not happen here. bindNamed does the same for a
// class named by the library that it loads (GlucoseAlarmService, which never calls Loader.l).
package scp;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Loader {
    private static final List<Class<?>> PRIMITIVES = List.of(void.class, boolean.class, byte.class, char.class,
            short.class, int.class, long.class, float.class, double.class);
    private static final int NULL = 9, EMPTY_ARRAY = 10, SINGLE_INSTANCE = 18, OBJECT_ARRAY = 19;
    private static final List<Class<?>> ELEMENTS = new ArrayList<>();
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private Loader() {
    }

    public static void l(int id) {
        bindCaller();
    }

    public static void bindCaller() {
        Class<?> caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
                        .filter(c -> !c.getSimpleName().equals("Loader")).findFirst().get());
        bindWithNested(caller);
    }

    static void bindNamed(String name) throws ClassNotFoundException {
        bindWithNested(Class.forName(name, false, Loader.class.getClassLoader()));
    }

    private static void bindWithNested(Class<?> target) {
        bindAll(target);
        for (Class<?> nested : target.getDeclaredClasses()) {
            bindAll(nested);
        }
    }

    private static synchronized void bindAll(Class<?> target) {
        for (Method method : target.getDeclaredMethods()) {
            if (!Modifier.isNative(method.getModifiers())) {
                continue;
            }
            Class<?> type = method.getReturnType();
            int kind = type.isArray() ? EMPTY_ARRAY + PRIMITIVES.indexOf(type.getComponentType()) - 1 : PRIMITIVES.indexOf(type);
            if (type.isArray() && !type.getComponentType().isPrimitive()) {
                if (!ELEMENTS.contains(type.getComponentType())) {
                    ELEMENTS.add(type.getComponentType());
                }
                kind = OBJECT_ARRAY + ELEMENTS.indexOf(type.getComponentType());
            } else if (type == target && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0) {
                kind = SINGLE_INSTANCE;
            } else if (kind < 0) {
                kind = NULL;
            }
            String signature = MethodType.methodType(type, method.getParameterTypes()).toMethodDescriptorString();
            bind(target, method.getName(), signature, kind, type.getComponentType());
        }
    }

    static Object instance(Class<?> type) throws ReflectiveOperationException {
        Object made = INSTANCES.get(type);
        if (made == null) {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            INSTANCES.putIfAbsent(type, constructor.newInstance());
            made = INSTANCES.get(type);
        }
        return made;
    }

    private static native void bind(Class<?> target, String name, String signature, int kind, Class<?> element);
}
