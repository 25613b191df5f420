/*
 * Contract for collecting the matches of a key path into a list, and for exposing an object by
 * class.
 */
package CyleVel.com.utils.reduce;

import java.util.List;

public interface IQueryable
{
    void query(Object [] values, int offset, Class c, List<Object> listRes);
    Object queryClass(Class c);
}
