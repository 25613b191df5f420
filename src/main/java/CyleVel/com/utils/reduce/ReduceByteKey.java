/*
 * Compresses the bytes from index from to the end into a comparable key: four 16-bit sums are
 * packed into one long, and the tail length is compared first.
 */
package CyleVel.com.utils.reduce;

public class ReduceByteKey implements  Comparable<ReduceByteKey>
{
    int  m_len = 1;
    long m_lVal = 0;

    public ReduceByteKey( byte[] bytes, int from)
    {
        m_len = bytes.length-from;
        short nSumm = 0;
        short nDiff = 0;
        short nHalf1 = 0;
        short nHalf2 = 0;


        byte byPrev = 0;
        int iHalf = m_len/2;

        for (int i = from; i < bytes.length; i++)
        {
            byte byCurr = bytes[i];
            nSumm += byCurr;
            // Each step adds the current byte minus the previous one, starting from zero, so nDiff
            // ends up equal to the last byte.
            nDiff += (short) (  byCurr - byPrev);
            // Covers the relative positions 0 through m_len/2 inclusive; e.g. 5 bytes give
            // positions 0 to 2.
            if ( i - from <= iHalf)
                nHalf1 += byCurr;
            nHalf2 += byCurr;
            byPrev = byCurr;
        }

        // combine the sums into a single key value
        m_lVal = nSumm & 0xFFFFL;
        m_lVal |= ((nDiff & 0xFFFFL) << 16);
        m_lVal |= ((nHalf1 & 0xFFFFL) << 32);
        m_lVal |= ((nHalf2 & 0xFFFFL) << 48);
    }

    @Override
    public int compareTo(ReduceByteKey another)
    {
        // Shorter tails order first. Equal lengths compare the packed long, so different bytes
        // with the same sums compare equal.
        int len = m_len - another.m_len;
        if (len == 0)
        {
            long lDelta = m_lVal - another.m_lVal;
            if (lDelta > 0)
                len = 1;
            else if (lDelta < 0)
                len = -1;
            else len = 0;
        }

        return len;
    }
};
