package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a stub instance.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ModelStub {
   
   /**
    * Optional name of the stub.
    */
   String name() default "";
   
}
