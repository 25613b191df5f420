/*
 * Pairs a word with a length value for history entries, and compares entries by word text alone,
 * ignoring case and the length.
 */
package CyleVel.com;

class WordHistoryEntry
{
    String m_sW;
    int m_iLen;

    //-------------------------------------------------------------------------
    WordHistoryEntry(String s, int iLen)
    {
        m_sW=s;
        m_iLen=iLen;
    }

    //-------------------------------------------------------------------------
    @Override
  	public boolean equals(Object o)
    {
        boolean bRes;

        try
        {
            // When o is not a WordHistoryEntry, or either word is null, the exception is caught
            // and logged, and the result is false.
            WordHistoryEntry compare = (WordHistoryEntry)o;
            bRes = this.m_sW.equalsIgnoreCase(compare.m_sW);
        }
        catch(Exception e)
        {
            CLog.log( "debug.exception", "806 Message = "+e.getMessage());
            bRes=false;
        }
        
        return bRes;
    }
}
