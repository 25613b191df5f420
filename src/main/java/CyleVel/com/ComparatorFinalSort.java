/*
 * Returns the negated difference of the compared fields, so larger values sort first, and moves to
 * the next field only on a tie; the hooks are empty.
 */
package CyleVel.com;

import java.util.Map;

/*
 * Orders by group, prefix count, preference, match and native priority, descending
 * 
 */
public class ComparatorFinalSort extends GenericExtendedSearchInfoComparator
{
	@Override
	public int compare( ExtendedWordSearchInfo current, ExtendedWordSearchInfo another)
	{
		int delta = current.getWhereFound() - another.getWhereFound();
			
		if (delta == 0)
		{
			current.getWord();
			another.getWord();

			if (delta == 0) 
				delta = current.m_numPrefix - another.m_numPrefix;

			if (delta == 0)
			{
				if (current.m_bPreferredInGroup && !another.getPreferredInGroup())
					delta = 1;
			}

			if (delta == 0)
			{	
				if (!current.m_bPreferredInGroup && another.getPreferredInGroup())
					delta = -1;
			}

			if (delta == 0)
			{
				float fDiff = (current.m_fMatch - another.m_fMatch);
				// The match difference is scaled by 100 and truncated, so matches less than 0.01
				// apart tie; for example, 0.856 and 0.850 give 0, and native priority decides.
				delta = (int) (100 * fDiff);
		
				if (delta == 0)
					delta = current.getNativePriority() - another.getNativePriority();
			}
		}

		return -delta;
	}

	@Override
	protected void initObject() 
	{
	}
	@Override
	void onUpdate(Map<String, Object> map)
	{
	}
}
//--------------------------------------------------------------------------------
