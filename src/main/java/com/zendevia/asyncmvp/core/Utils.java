/*
 * Reflection helpers that test whether a class lists an interface or carries an annotation, or
 * whether a field carries an annotation, each by exact identity match.
 */
package com.zendevia.asyncmvp.core;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

class Utils
{
	static boolean classContainsInterface( Class< ? > clazz , Class< ? > classInterface )
	{
		boolean result = false;
		// getInterfaces lists only interfaces declared directly on clazz, so one inherited from a
		// superclass or superinterface gives false.
		Class< ? >[] classInterfaces = clazz.getInterfaces( );
		for( Class< ? > _classInterface : classInterfaces )
		{
			if( _classInterface == classInterface )
			{
				result = true;
				break;
			}
		}
		return result;
	}

	static boolean classContainsAnnotation( Class< ? > clazz , Class< ? extends Annotation > classAnnotation )
	{
		boolean result = false;
		// getAnnotations also includes annotations inherited from superclasses when their type is
		// marked @Inherited.
		Annotation[] annotations = clazz.getAnnotations( );
		for( Annotation _annotation : annotations )
		{
			if( _annotation.annotationType( ) == classAnnotation )
			{
				result = true;
				break;
			}
		}
		return result;
	}

	static boolean fieldContainsAnnotation( Field field , Class< ? extends Annotation > fieldAnnotation )
	{
		boolean result = false;
		Annotation[] annotations = field.getAnnotations( );
		for( Annotation _annotation : annotations )
		{
			if( _annotation.annotationType( ) == fieldAnnotation )
			{
				result = true;
				break;
			}
		}
		return result;
	}
}
