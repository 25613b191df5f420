/*
 * Byte key carrying an IValuable payload. It orders first by the inherited byte comparison, then,
 * between two ValuePriorityKeys with equal bytes, by ascending payload value. In query, a used-up
 * key path returns the payload and a null element returns it when queryClass allows. A byte array
 * returns it only when its bytes from m_nFrom match this key.
 */
package CyleVel.com.utils.reduce;

import java.util.List;

public class ValuePriorityKey extends ValuedKey<IValuable> implements IValuable, IQueryable
{
    public int compareTo(ValuedKey another)
    {
        int nDiffBase = super.compareTo(another);
        if ( (another.getClass().equals(ValuePriorityKey.class)) && (nDiffBase == 0))
        {
            nDiffBase = m_content.value() - ((IValuable)another.m_content).value();
        }

        return nDiffBase;
    }

    ValuePriorityKey( byte[] bytes, int from, IValuable value)
    {
        super(bytes, from, value);
    }

    @Override
    public int value()
    {
        return m_content.value();
    }

    @Override
    public void query(Object[] values, int offset, Class c, List<Object> listRes)
    {
        if ( (values == null) || (offset >= values.length))
        {
            listRes.add(m_content);
            return;
        }

        byte [] arr;
            // The element at offset must be a byte array or null; any other type throws
            // ClassCastException here.
            arr = (byte [])values[offset];
        if (arr == null)
        {
            Object res = queryClass(c);
            if (res != null)
                listRes.add(m_content);
        }
        else
        {
            // The probe uses this key's start index, so both arrays are compared from the same
            // position.
            ValuedKey < IValuable> cont = new ValuedKey<>(arr, m_nFrom);
            // cont is a plain ValuedKey, so the value tie-break is skipped and only the bytes
            // decide.
            if (compareTo(cont) == 0)
            {
                Object res = queryClass(c);
                if (res != null)
                    listRes.add(m_content);
            }
        }
    }

    @Override
    public Object queryClass(Class c)
    {
        try
        {
            // Returns this, the content (also for a null class), or the content cast to c; a failed
            // cast gives null.
            return  ValuePriorityKey.class.equals(c) ? this : (c == null || c.equals(IValuable.class)) ? m_content : c.cast(m_content);
        }
        catch (Exception exc)
        {

        }

        return  null;
    }
}
