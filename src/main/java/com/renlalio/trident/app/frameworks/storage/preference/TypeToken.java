/*
 * Captures a full generic Type read from an anonymous subclass's type argument; for example, new
 * TypeToken<List<String>>() {} yields List<String>. fromClass and fromValue instead wrap a plain
 * class through the private constructor. fromValue uses the value's runtime class and fails on a
 * null value.
 */
package com.renlalio.trident.app.frameworks.storage.preference;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

public abstract class TypeToken<T> {
    private final Type type;

    static <T> TypeToken<T> fromClass(Class<T> clazz) {
        return new TypeToken<T>(clazz) {
        };
    }

    static <T> TypeToken<T> fromValue(T value) {
        return new TypeToken<T>(value.getClass()) {
        };
    }

    public Type getType() {
        return type;
    }

    public TypeToken() {
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        this.type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
    }

    private TypeToken(Class<?> classOfT) {
        this.type = Objects.requireNonNull(classOfT, "classOfT == null");
    }
}
