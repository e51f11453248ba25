package com.cydetix.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 *  @description 反射获取Class中Method的反射API调用类
 */
public class ReflectionUtils {

    /**
     * 循环向上转型, 获取对象的 DeclaredMethod
     * @param object : 子类对象
     * @param methodName : 父类中的方法名
     * @param parameterTypes : 父类中的方法参数类型
     * @return 父类中的方法对象
     */
    @SuppressWarnings("unchecked")
    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;

        // Walks from the runtime class upward and stops before Object, so methods declared on
        // Object are never found. The nearest declaration wins.
        for(Class clazz = object.getClass() ; clazz != Object.class ; clazz = clazz.getSuperclass()) {
            try {
                // Parameter types must match exactly; a subtype argument type does not match.
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                //此类中没有，继续在父类中查找
            }
        }

        return null;
    }

    /**
     * @description 直接调用对象方法, 而忽略修饰符(private, protected, default)
     *
     * @param object : 子类对象
     * @param methodName : 父类中的方法名
     * @param parameterTypes : 父类中的方法参数类型
     * @param parameters : 父类中的方法参数
     * @return 方法返回值，失败时为null
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object... parameters) {
        // Null is returned for failure, void methods and null results alike.
        Object result = null;
        Method method = getDeclaredMethod(object,methodName, parameterTypes);
        if(null != method) {
            // Allows private, protected and package methods to be called.
            method.setAccessible(true);
            try {
                // Exceptions thrown by the target arrive wrapped in InvocationTargetException and
                // are printed, not rethrown.
                result = method.invoke(object, parameters);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * 循环向上转型, 获取对象的 Field
     * @param object : 子类对象
     * @param fieldName : 父类中的属性名
     * @return 父类中的属性对象
     */
    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;

        Class<?> clazz = object.getClass();

        // Same upward walk as getDeclaredMethod, excluding Object.
        for (; clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                field = clazz.getDeclaredField(fieldName);
                return field;
            } catch (Exception e) {
                //此类中没有，继续在父类中查找
            }
        }

        return null;
    }

    /**
     * 直接设置对象属性值, 忽略 private/protected 修饰符, 也不经过 setter
     * @param object : 子类对象
     * @param fieldName : 父类中的属性名
     * @param value : 将要设置的值
     */
    public static void setFieldValue(Object object, String fieldName, Object value) {
        // The field must exist on the class or a superclass below Object; otherwise the next line
        // throws NullPointerException.
        Field field = getDeclaredField(object, fieldName);

        field.setAccessible(true);

        try {
            // A value of the wrong type is rejected with IllegalArgumentException, which is
            // printed, and the field stays unchanged.
            field.set(object, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 直接读取对象的属性值, 忽略 private/protected 修饰符, 也不经过 getter
     * @param object : 子类对象
     * @param fieldName : 父类中的属性名
     * @return : 父类中的属性值
     */
    public static Object getFieldValue(Object object, String fieldName) {
        Field field = getDeclaredField(object, fieldName);
        Object ret = null;
        field.setAccessible(true);

        try {
            ret = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 加载clazzName指定的类，返回类的实例;
     * 该类必须实现clazz接口;
     * 加载失败则返回null.
     */
    public static <T> T loadClass(ClassLoader cl, String clazzName , Class<T> clazz)
    {
        // A null loader returns null without trying to load.
        if (cl == null) {
            return null;
        }
        try
        {
            Class<?> temp = cl.loadClass(clazzName);
            // Classes not assignable to clazz are not instantiated and give null.
            if (clazz.isAssignableFrom(temp)) {
                // Needs an accessible no-arg constructor; otherwise the generic catch below
                // returns null.
                return ((T) temp.newInstance());
            }
            return null;
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("can not find class " + clazzName + e);

            return (null);
        }
        catch (Exception e)
        {
            System.out.println("can not create instance for class " + clazzName + e);
        }
        return (null);
    }
}
