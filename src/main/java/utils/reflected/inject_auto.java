package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// @ Class method which needs to be injected when there is no interface or has no meaning to inject on queryInterface
@Retention(RetentionPolicy.RUNTIME)

public @interface inject_auto {

}
