/*
 * Leaf holding at most maxKeep IValuable entries, kept sorted with the highest value first. A
 * query answers only once the key path is used up or its current element is null, and it then adds
 * whatever queryClass returns.
 */
package CyleVel.com.utils.reduce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrimitiveValuableContentContainer implements IQueryable
{
    int maxKeep = 5;

    ArrayList<IValuable>  m_content = new ArrayList<> (maxKeep);

    @Override
    public void query(Object[] values, int offset, Class c, List<Object> listRes)
    {
        if ( (values == null) || (offset >= values.length) || (values[offset] == null))
        {
            if (m_content.size() > 0)
            {
                Object val = queryClass(c);
                if (val != null)
                    listRes.add(val);
            }
        }
    }

    @Override
    public Object queryClass(Class c)
    {
        // Any class other than this one gives the top-valued entry, so the list must not be empty;
        // query checks this first.
        return  PrimitiveValuableContentContainer.class.equals(c) ? this : ( m_content.get(0)  );
    }

    class CompareDiscedant implements Comparator
    {
        public int compare(Object lhs,  Object rhs)
        {
            IValuable v1 = (IValuable)lhs;
            IValuable v2 = (IValuable)rhs;
            // The reversed difference gives descending order; e.g. lhs 3 and rhs 7 return 4, which
            // places 7 first.
            return v2.value() - v1.value();
        }
    }

    void sort()
    {
        Collections.sort(m_content, new CompareDiscedant());
    }

    // keeps only the maxKeep highest valued entries
    void add(IValuable val)
    {
        m_content.add(val);
        sort();
        if (m_content.size() > maxKeep)
            m_content.remove(m_content.size() - 1);
    }
}
