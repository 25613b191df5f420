/*
 * Sorts candidate infos with the injected comparator, then makes one pass that can swap items
 * inside runs with the same found-group label (3 or higher), the same preference and close match
 * values. Inside such a run, a candidate whose native priority is more than 100 times the current
 * one's moves up to the current position. The advisor's ranging for the length set by setInputLen
 * gives the match tolerance. setAdvisor must therefore be called before arrange, and setComparator
 * and setInputLen should be called before it too.
 */
package CyleVel.com;

import java.util.Collections;
import java.util.List;

public class ArrangeCandidatesInfoList implements IArrangeCandidatesInfoList
{
	// -------------------------------------------------------------------------------------------
	static final boolean DEBUG = false;
	
	int m_len = 0;

	CoreFacade.IExtendedSearchInfoComparator m_IComparator;
	CoreFacade.IAdviseSearch m_IAdvice;
	// ------------------------------------------------------------------------
	
	public void setComparator(CoreFacade.IExtendedSearchInfoComparator comparator)
	{
		m_IComparator = comparator;
	}

	public void setAdvisor(CoreFacade.IAdviseSearch IAdvice)
	{
		m_IAdvice = IAdvice;
	}
	
	/***************************************************************************
	 * @param listInfo: 
	 * 		specifies an array of elements for arranging
	 * @return the same array after arranging
	 ***************************************************************************/
	public List<ExtendedWordSearchInfo> arrange(List<ExtendedWordSearchInfo> listInfo)
	{
		// Half the coarsing step is the tolerance for close matches; for example, a step of 0.33
		// gives 0.165.
		float step = m_IAdvice.getRanging(m_len).getCoarsingStep() / 2.0f;

		int size = listInfo.size();
		// Sorting uses the items' natural ordering through Collections.sort, so the comparator is
		// set on every item first.
		for (ExtendedWordSearchInfo info:listInfo)
			info.m_comparator = m_IComparator;
		
		Collections.sort(listInfo);

		for (int i = 0; i < size; i++)
		{
			ExtendedWordSearchInfo curr = listInfo.get(i);
			ExtendedWordSearchInfo swap = null;
			
			int labelCurr = curr.getWhereFound();
			int indexSwap = -1;

			// The scan starts at i, where a nonzero priority divided by itself gives 1 and is
			// never chosen. Labels below 3 are never rearranged. The run ends at the first item
			// with another label or preference, or with a match at 0.99 or above or outside the
			// tolerance. The last item in the run with a ratio under 0.01 wins; for example, 5
			// against 600 gives 0.0083.
			for (int j = i; j < size; j++)
			{
				ExtendedWordSearchInfo candSwap = listInfo.get(j);

				if (labelCurr >= 3)
				{
					if (candSwap.getWhereFound() >= 3
						&& labelCurr == candSwap.getWhereFound() 
						&& curr.getPreferredInGroup() == candSwap.getPreferredInGroup())
					{
						// the same group of priorities; preferred
						float delta = curr.m_fMatch - candSwap.m_fMatch ; 

						if (curr.m_fMatch < 0.99 && candSwap.m_fMatch < 0.99 
							&& Math.abs(delta) < step)
						{
							float f = curr.getNativePriority();

							if (f / candSwap.getNativePriority() < 0.01)
							{
								swap = candSwap;
								indexSwap = j;
							}
						}
						else
							break;
					}
					else // current position is still more beautiful
						break;
				}
			}

			// The chosen item takes slot i and curr takes the chosen item's old slot.
			if (swap != null)
			{
				listInfo.set(i, swap);
				
				try
				{
					listInfo.set(indexSwap, curr);
				}
				catch(Exception e)
				{
					listInfo.add(curr);
				}
			}
		}
		
		return listInfo;
	}

	public void setInputLen(int len)
	{
		m_len = len;
	}
}
//-------------------------------------------------------------------------------
