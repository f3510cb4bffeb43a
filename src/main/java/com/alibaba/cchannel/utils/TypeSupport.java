/*
 * Checks a class against five wrapper types by comparing fully qualified names.
 */
package com.alibaba.cchannel.utils;

/**
 * 自定义状态支持的类型: String, Boolean, Integer, Long, Float
 */
public final class TypeSupport {

    private TypeSupport() {
    }

    /**
     * Primitive classes fail the check: int.class has the name "int", not "java.lang.Integer", so
     * isSupported(int.class) is false.
     */
    public static boolean isSupported(Class<?> clazz) {
        String name = clazz.getName();
        return isString(name) || isBoolean(name) || isInteger(name) || isLong(name) || isFloat(name);
    }

    /**
     * Each helper takes a class name, not a class, such as "java.lang.String".
     */
    public static boolean isString(String className) {
        return String.class.getName().equals(className);
    }

    public static boolean isBoolean(String className) {
        return Boolean.class.getName().equals(className);
    }

    public static boolean isInteger(String className) {
        return Integer.class.getName().equals(className);
    }

    public static boolean isLong(String className) {
        return Long.class.getName().equals(className);
    }

    public static boolean isFloat(String className) {
        return Float.class.getName().equals(className);
    }
}
