/*
 * Holds three ints given at construction (an offset, a length group and a prior index) and returns
 * each one unchanged through its getter.
 */
package CyleVel.com.forecast.trees;

public class Reference
{
    int m_offset;
    int m_lengthGroup;
    int m_iPrior;

    Reference(int group, int iOffset, int iPrior)
    {
        m_offset = iOffset;
        m_lengthGroup = group;
        m_iPrior = iPrior;
    }

    int  getOffset( )
    {
        return m_offset;
    }

    int  getLenGroup( )
    {
        return m_lengthGroup;
    }

    int getPrior( )
    {
        return m_iPrior;
    }
}
