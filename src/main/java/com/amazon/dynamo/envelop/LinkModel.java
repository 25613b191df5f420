/*
 * Annotation kept at runtime, so its four link settings can be read by reflection.
 */
package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface  LinkModel {
String acnhorProperty();
String modelName();
Class joinClass();
Class linker();
}
