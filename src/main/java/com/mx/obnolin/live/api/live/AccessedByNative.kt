/*
 * Marker for fields; BINARY retention keeps it in class files but hides it from reflection.
 */
package com.mx.obnolin.live.api.live

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class AccessedByNative
