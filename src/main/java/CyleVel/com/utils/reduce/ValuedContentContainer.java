/*
 * Holds ValuePriorityKey entries and passes a query to each of them when the current key element
 * is present, or when the list is empty, in which case nothing is added. With a used-up path or a
 * null element it adds whatever queryClass gives instead.
 */
package CyleVel.com.utils.reduce;

import java.util.ArrayList;
import java.util.List;

public class ValuedContentContainer implements IQueryable
{
    int maxKeep = 5;
    ArrayList<ValuePriorityKey>  m_content = new ArrayList<>(maxKeep);
    @Override
    public void query(Object[] values, int offset, Class c, List<Object> listRes)
    {
        if ( ( (values != null) && (offset < values.length) && (values[offset] != null) ) || (m_content.size() <= 0))
        {
            for (ValuePriorityKey value : m_content)
            {
                value.query(values, offset, c, listRes);
            }
        }
        else
        {
            Object val = queryClass(c);
            if (val != null)
                listRes.add(val);
        }
    }

    @Override
    public Object queryClass(Class c)
    {
        // Any other class returns the first entry; query reaches this only when the list is not
        // empty.
        return  ValuedContentContainer.class.equals(c) ? this : ( m_content.get(0)  );
    }
}
