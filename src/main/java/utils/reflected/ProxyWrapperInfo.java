/*
 * Package-private holder of two string lists, both starting empty.
 */
package utils.reflected;

import java.util.LinkedList;
import java.util.List;

class ProxyWrapperInfo {
   List<String> m_listProxies = new LinkedList<String>();
   List<String> m_listActions = new LinkedList<String>();

   

}
