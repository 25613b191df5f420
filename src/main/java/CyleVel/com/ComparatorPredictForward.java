/*
 * Negates the label difference and falls back to native priority on a tie, so higher labels come
 * first, then higher priorities; the hooks are empty.
 */
package CyleVel.com;

import java.util.Map;

/*
 * Orders by group, then native priority, descending
 * 
 */
public class ComparatorPredictForward extends GenericExtendedSearchInfoComparator
{
	@Override
	public int compare( ExtendedWordSearchInfo current, ExtendedWordSearchInfo another)
	{
		int iDelta = current.getWhereFound() - another.getWhereFound();
			
		if (iDelta == 0)	
			iDelta = current.getNativePriority() - another.getNativePriority();

		return -iDelta;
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
