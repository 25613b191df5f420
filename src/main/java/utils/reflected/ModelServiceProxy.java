package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a service proxy; instances are discovered at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelServiceProxy {
   
   /**
    * Name of the proxy service.
    */
   String name() default "";
   
}
