/*
 * Byte-array key compared from start index m_nFrom, carrying an optional payload of type CONTENT.
 * compareTo aligns the two arrays by their start indices and returns the first byte difference.
 * equals requires the same array length, the same start index and matching bytes from that index
 * on.
 */
package CyleVel.com.utils.reduce;

public class ValuedKey <CONTENT> implements  Comparable< ValuedKey>
{
    int m_nFrom = 0;

    byte []  m_bytes;
    CONTENT m_content;

    public int compareTo(ValuedKey another)
    {
        byte [] arrAnother = another.m_bytes;

        int lenOwn = m_bytes.length;
        int lenAnother = arrAnother.length;

        int lenMin = Math.min( m_bytes.length, arrAnother.length);
        int nRes = 0;

        // Aligns the arrays; e.g. own from 1 and another from 3 compare own[1] with another[3].
        int nAnotherOffset = another.m_nFrom - m_nFrom;

        // Stops at the end of the shorter aligned tail, so when one tail is a prefix of the other
        // the result is 0.
        for (int i = m_nFrom; (i < lenOwn) && ( i + nAnotherOffset < lenAnother); i++)
        {
            nRes = m_bytes[i] - arrAnother[i+nAnotherOffset];

            if (nRes != 0)
                break;
        }

        return nRes;
    }

    ValuedKey()
    {
    }

    ValuedKey(ValuedKey key, CONTENT cntnt)
    {
        // Shares the key's array reference and start index, with only the payload replaced.
        m_bytes = key.m_bytes;
        m_nFrom = key.m_nFrom;
        m_content = cntnt;
    }

    ValuedKey (byte [] bytes)
    {
        m_bytes = bytes;
    }

    ValuedKey (byte [] bytes, int nFrom)
    {
        m_bytes = bytes;
        m_nFrom = nFrom;
    }

    ValuedKey (byte [] bytes, int from, CONTENT cntnt)
    {
        m_bytes = bytes;
        m_content = cntnt;
        m_nFrom = from;
    }

    ValuedKey (byte [] bytes, CONTENT cntnt)
    {
        m_bytes = bytes;
        m_content = cntnt;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean bRes = false;
        // The payload takes no part in equality; only the lengths, start indices and bytes do.
        ValuedKey<CONTENT> key2 = (ValuedKey<CONTENT>)o;
        int len = m_bytes.length;

        if ( (len == key2.m_bytes.length)
                &&
                (m_nFrom == key2.m_nFrom)
           )
        {
            bRes = true;
            for(int i = m_nFrom; i < len; i++)
            {
                if (m_bytes[i] != key2.m_bytes[i])
                {
                    bRes = false;
                    break;
                }
            }
        }

        return bRes;
    }
}
