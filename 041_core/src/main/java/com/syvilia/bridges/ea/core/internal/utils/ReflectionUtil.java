/*
 * Calls methods and reads or writes fields through reflection, bypassing access checks. Each
 * access switches the accessible flag on for the call and switches it back afterwards. Lookups can
 * search only the given class or also its superclasses, depending on the overload.
 */
package com.syvilia.bridges.ea.core.internal.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtil {

private ReflectionUtil() {}
	
	/**
	 * Calls a parameterless method; instance may be null for a static method.
	 */
	public static <T> T invoke(Class<?> clazz, String methodName, Object instance) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		return invoke(clazz, methodName, new Class<?>[0], instance);
	}
	
	/**
	 * getDeclaredMethod finds only methods declared on clazz itself, matched exactly by parameter
	 * types, not inherited ones. The previous accessible flag is restored in finally even when the
	 * call throws.
	 */
	public static <T> T invoke(Class<?> clazz, String methodName, Class<?>[] parameterForMethod, Object instance, Object... args) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Method method = clazz.getDeclaredMethod(methodName, parameterForMethod);
		final boolean originalAccessible = method.isAccessible();
		try {
			method.setAccessible(true);
			@SuppressWarnings("unchecked")
			T result = (T) method.invoke(instance, args);
			return result;
		} finally {
			method.setAccessible(originalAccessible);	
		}
		
	}

	/**
	 * Returns the first declared method with a matching name, walking up the superclasses, and
	 * null once past Object. Among overloads, the match is whichever getDeclaredMethods lists
	 * first, and that order is unspecified.
	 */
	public static Method getDeclaredMethod(Class<?> clazz, String methodName){
		if(clazz == null){
			return null;
		}
		for(Method method:clazz.getDeclaredMethods()){
			if(methodName.equals(method.getName())){
				return method;
			}
		}
		return getDeclaredMethod(clazz.getSuperclass(), methodName);
	}
	
	/**
	 * Searches the runtime class of instance and then its superclasses.
	 */
	public static <T> T getPrivateFieldValue(Object instance, String fieldName){
		Field field = getFieldFromClass(instance.getClass(), fieldName, true); 
		return getPrivateFieldValue(field, instance);
	}

	/**
	 * Searches only clazz, which lets a caller target a field that a subclass shadows.
	 */
	public static <T> T getPrivateFieldValue(Class<?> clazz, Object instance, String fieldName){
		Field field = getFieldFromClass(clazz, fieldName, false); 
		return getPrivateFieldValue(field, instance);
	}
	
	public static <T> void setPrivateFieldValue(Object instance, String fieldName, T value){
		Field field = getFieldFromClass(instance.getClass(), fieldName, true); 
		setPrivateFieldValue(field, instance, value);
	}

	public static <T> void setPrivateFieldValue(Class<?> clazz, Object instance, String fieldName, T value){
		Field field = getFieldFromClass(clazz, fieldName, false); 
		setPrivateFieldValue(field, instance, value);
	}
	
	/**
	 * Resets the flag only if this call changed it. Type mismatches and final-field errors from
	 * Field.set are wrapped in RuntimeException.
	 */
	private static <T> void setPrivateFieldValue(Field field, Object instance, T value){
		boolean isAccessible = field.isAccessible();
		if(!isAccessible){
			field.setAccessible(true);
		}
		try {
			field.set(instance, value);
		} catch (Exception e) {
			throw new RuntimeException("Failed to set '" + field.getName() + "' of: " + instance, e);
		}finally{
			if(!isAccessible){
				field.setAccessible(isAccessible);
			}
		}
		
	}
	@SuppressWarnings("unchecked")
	private static <T> T getPrivateFieldValue(Field field, Object instance){
		boolean isAccessible = field.isAccessible();
		if(!isAccessible){
			field.setAccessible(true);
		}
		try {
			return (T) field.get(instance);
		} catch (Exception e) {
			throw new RuntimeException("Failed to get '" + field.getName() + "' of: " + instance, e);
		}finally{
			if(!isAccessible){
				field.setAccessible(isAccessible);
			}
		}
		
	}

	/**
	 * Returns null when no class in the searched range declares fieldName.
	 */
	private static Field getFieldFromClass(Class<?> clazz, String fieldName, boolean searchSuperClass) {
		Class<?> currentClass = clazz;
		while (currentClass != null) {
			try {
				return currentClass.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				if(searchSuperClass){
					currentClass = currentClass.getSuperclass();					
				}else{
					currentClass = null;
				}
			}
		}
		return null;
	}

}
