/*
 * TreeMap node in a nested lookup where each level consumes one element of a key array. query
 * walks down the levels and adds the value found at the last key, optionally filtered by class. It
 * also hands the query on to any value that is itself IQueryable. queryCreate walks the same path
 * but fills missing keys through the creator at that level's index.
 */
package CyleVel.com.utils.reduce;

import java.util.List;
import java.util.TreeMap;

public class MappedContainer<TKey,TValue> implements IQueryable, IQueryCreateKey
{
    TreeMap<TKey, TValue>  m_content = new TreeMap<>();

    /**
     * Returns val cast to cQ, or null when the cast fails; a null val also gives null.
     */
    Object queryClass(Object val, Class cQ)
    {
        Object o = null;
        try
        {
            o =  cQ.cast(val);
        }
        catch (Exception exc)
        { }

        return o;
    }

    @Override
    public void query(Object[] values, int offset, Class cQ, List<Object> listRes)
    {
        if (values != null)
        {
            int len = values.length;
            if (offset < len)
                if (values[offset] != null)
                {
                    // A key that is absent gives null; the query element must be comparable with
                    // the stored keys.
                    TValue tVal = m_content.get(values[offset]);
                    if (offset == len-1)
                    {
                        Object oRes = tVal;
                        if (cQ != null)
                        {
                            oRes = queryClass(tVal, cQ);
                        }
                        if (oRes != null)
                        {
                            listRes.add(oRes);
                        }
                    }
                    // Runs at every level, including the last. A value that is null or not
                    // IQueryable throws here, and the exception is swallowed, so the walk simply
                    // stops.
                    try
                    {
                        IQueryable IQuery = (IQueryable) tVal;
                        IQuery.query(values, offset + 1, cQ, listRes);
                    }
                    catch (Throwable thr)
                    {
                    }
                }
        }
    }

    @Override
    public Object queryClass(Class c)
    {
        // Returns the container itself or its backing TreeMap when c names either class, otherwise
        // null.
        return c.equals(this.getClass()) ? this : c.equals(m_content.getClass()) ? m_content :null;
    }

    @Override
    public Object queryCreate(Object[] query, int from, ICreator[] creator)
    {
        Object o;
        TKey oQ = (TKey)query[from];
        if (m_content.containsKey(oQ))
        {
            o = m_content.get(oQ);
        }
        else
        {
            // A new value is created and stored only when the key is not present yet.
            o = creator[from].create();
            m_content.put(oQ, (TValue)o);
        }
        // Before the last key, the found or created value must be an IQueryCreateKey to continue;
        // otherwise the result is null, although a newly created entry stays in the map.
        if (from != query.length-1)
        {
            try
            {
                IQueryCreateKey queryCreateKey = (IQueryCreateKey)o;
                o = queryCreateKey.queryCreate(query, from + 1, creator);
            }
            catch (Exception exc)
            {
                o = null;
            }
        }

        return o;
    }

}
