/*
 * Replaces the continuation test with fixed thresholds on lengths and on the number found so far,
 * and makes onUpdate do nothing.
 */
package CyleVel.com;

public class ChineeseFineCoarseCompareAdvisor extends FineCoarseCompareAdvisor
{
	@Override
	public boolean canContinue(int label, int inputLen, int wordLen, int startedFrom, int alreadyFound)
	{
		boolean bRet = false;
		
		if (label > 2)
			bRet =   (wordLen - startedFrom) <= 15 || alreadyFound <= 80;
		else
		{
			int lenForward = wordLen - startedFrom;
			
			// All four tests must hold. With lenForward 0 they always do; inputLen 10 with
			// lenForward 3 passes, while inputLen 9 with lenForward 5 fails the third test.
			if ((inputLen > 7 || lenForward < 1) 
				&& (inputLen > 8 || lenForward <= 1)
				&& (lenForward > 4 & inputLen <= 9) == false
				&& ((wordLen - startedFrom) <= 5 || alreadyFound <= 60))
				bRet = true;
		}
		
		return bRet;
	}

	@Override
	void onUpdate()
	{
	}
}
//----------------------------------------------------------------------
