/*
 * Checked exception whose message combines a cause text, class name, member name and parameter
 * types.
 */
package utils.reflected;

import java.util.Arrays;

public class ProxyBuilfFailure extends Exception {

   ProxyBuilfFailure(String strCause, Class c, String name, Class[] sig) {
      super(String.format("  %s  %s.%s (%s)", strCause, c.getName(), name, Arrays.toString(sig)));
   }
}
