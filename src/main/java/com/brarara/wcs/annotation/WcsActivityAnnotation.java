/*
 * Runtime-retained class annotation carrying per-activity flags for preview, login requirement,
 * private and network detection; network detection is on unless set false.
 */
package com.brarara.wcs.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WcsActivityAnnotation {
	boolean isPreview() default false;

	boolean needLogin() default false;

	boolean isPrivate() default false;
	
	boolean needDetectedNetwork() default true;
}
