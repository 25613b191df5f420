/*
 * Search advisor with a coarse character-zone comparison. The constructor builds a zone distance
 * table. RangingMatch adds up per-character scores in the shared m_fMatch and m_nCount, and
 * _getEstimatedMatch averages them, so beginMatchEstimate must come before each new estimate.
 * canContinue decides from lengths and high-match counts whether searching goes on. Most other
 * interface methods return fixed values or do nothing, and update hands new parameters to the
 * onUpdate hook.
 */
package CyleVel.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CoarseCompareAdvisor implements CoreFacade.IAdviseSearch
{
	static final int MAX = 7;
	protected int m_mode = 0;
	int[] m_supportedModes = {0}; 
	
	static boolean DEBUG = false;
	InitializeParams m_params;
	IFSAccess m_IFSAccess;
	
	/**
	 * Indexed by zone pair up to MAX: 0 means the same zone, 1 or 2 a near zone, and -1 an
	 * unrelated or unlisted pair.
	 */
	int[][] zoneTable = new int[MAX + 1][];
	int m_sumWeights = 0;
	private int m_marginals; 
	
	int m_iBreak = 0;
	
	/**
	 * getRanging returns this one object for every length, and it updates this advisor's m_fMatch
	 * and m_nCount.
	 */
	protected CoreFacade.IRangingMatch m_ranging = new RangingMatch();
	
	Map<String, String> m_mapProperties = new HashMap<String, String>();
	Map<Character, Character> m_mapAccents = new TreeMap<Character, Character> ();

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public CoarseCompareAdvisor()
	{
		// 0, 1, 2, 3, 4, 7
		m_iBreak = 1;
		
		for (int i = 0; i <= MAX; i++)
		{
			zoneTable[i] = new int[MAX + 1];
			
			for (int j = 0; j <= MAX; j++)
			{
				fillZone(i, j);
			}
		}
	}

	void _beginMatchEstimate()
	{
		m_nCount = 0;
		m_fMatch = 0;
		
		m_sumWeights = 0;
		m_marginals = 0;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	private int checkDistanceBetweenZones(byte zone1, byte zone2) 
	{
		// Equal zones always give 0; otherwise a zone above MAX gives -1. For example, zones 0 and
		// 3 give 1, 2 and 7 give 2, and 0 and 2 give -1.
		int res = -1;

		if (zone1 == zone2)
		{
			res = 0;
		}
		else if (zone1 <= MAX && zone2 <= MAX)
		{
			res = zoneTable[zone1][zone2];
		}

		return res;
	}


	private void fillZone(int i, int j) 
	{
		int res = -1;

		// Zones 0, 1 and 3 form one group and 2, 4 and 7 another, with symmetric distances. Pairs
		// across the groups, and zones 5 and 6, stay -1.
		switch (i)
		{
			case 0:

				if (j == 0) res = 0; 
				else if (j == 3) res = 1;
				else if (j == 1) res = 2;
				
				break;

			case 1:
				
				if (j == 1) res = 0;
				else if (j == 3) res = 1; 
				else if (j == 0) res = 2;
				
				break;

			case 2:
				
				if (j == 2) res = 0;
				else if (j == 4) res = 1; 
				else if (j == 7) res = 2;
				
				break;

			case 3:

				if (j == 3) res = 0; 
				else if (j == 1) res = 1;
				else if (j == 0) res = 1;

				break;

			case 4:

				if (j == 4) res = 0;
				else if (j == 2) res = 1;
				else if (j == 7) res = 1;

				break;

			case 7:

				if (j == 7) res = 0;
				else if (j == 4) res = 1; 
				else if (j == 2) res = 2; 
				
				break;
		}

		zoneTable[i][j] = res;
	}
	// -----------------------------------------------------------------------------------------

	public CoreFacade.IRangingMatch getRanging(int len)
	{
		return m_ranging;
	}

	@Override
	public void setRawCharset(char[] set)
	{
	}

	public void setProperties(Map<String, String> properties)
	{
		m_mapProperties = properties;
	}

	public void setAccentMap(Map<Character, Character> map2Normal)
	{
		m_mapAccents = map2Normal;		
	}

	public boolean onSearchStage(List<ExtendedWordSearchInfo> collected, int nCurrGroup, int lenOfInput)
	{
		return true;
	}

	// --------------------------------------------------------------------------------------------
	
	class RangingMatch implements CoreFacade.IRangingMatch
	{
		/**
		 * getCoarsingSteps returns a copy of these steps, while getCoarsingStep always returns
		 * 0.33.
		 */
		float[] mCoarsingSteps = {1.0f, 0.66f, 0.33f, 0.00f};
		
		public float getEstimatedMatch()
		{
			return _getEstimatedMatch();
		}
		public void estimateMatchNext(byte bySrc, byte byRaw, char cSrc, int index)
		{
			// Each call counts one character and adds a score between 1/3 and 1; for example, an
			// exact match, a distance-1 match and a distance-2 match sum to 2.0.
			m_nCount++;
			
			if (bySrc == byRaw)
			{
				m_fMatch += 1.0f;
			}
			else
			{
				// An exact match adds 1; distance 1 adds about 0.67 and distance 2 about 0.33. An
				// unknown distance (-1) is not penalized, so it adds 1 like an exact match.
				float dist = checkDistanceBetweenZones(bySrc, byRaw);

				m_fMatch += dist < 0 ? 1.0f : 1.0f - dist / 3.0f;
			}	
		}

		public int highMatchLower(int len, int c)
		{
			// These return fixed values whatever the arguments: 80, null, false and an empty set.
			return 80;
		}
		public ArrayList<ExtendedWordSearchInfo> getOustandingMatchList(int curGroup, int vector)
		{
			return null;
		}
		public boolean tryEntry(float match, int len, int nGroup, int nCurrGroup)
		{
			return false;
		}
		public Set<Character> getMarginals()
		{
			return new HashSet<Character>();
		}

		public void beginMatchEstimate()
		{
			_beginMatchEstimate();
		}

		public float getCoarsingStep()
		{
			return 0.33f;
		}

		public float[] getCoarsingSteps()
		{
			return mCoarsingSteps.clone();
		}
	}

	/**
	 * For labels above 2, the search stops only when more than 15 characters remain and there are
	 * more than 80 high matches. Otherwise it stops only with more than 4 high matches, plus one
	 * of these: a vector of length 3 or less with more than 1 character left, a vector under 6
	 * with more than 3 left, or more than 12 left with more than 80 matches. For example, a vector
	 * of 2, input 10, iLen 7 and 5 matches stops.
	 */
	public boolean canContinue(int labelOfStage, int lenOfVector, int lenOfInput, int iLen, int highMatchCount)
	{
		boolean bContinueSearch = true;
		
		if (labelOfStage > 2)
		{
			 bContinueSearch = ((lenOfInput - iLen > 15 && highMatchCount > 80) && highMatchCount >= 1)? false : true; //  high match
		}
		else
		{
			int lenForward = lenOfInput - iLen;
			
			if (highMatchCount > 4 )
			{
				if ( (lenOfVector <= 3 && lenForward > 1 ))
					bContinueSearch = highMatchCount >= 1? false : true;
				
				else if ((lenOfVector < 6 && lenForward > 3 ))
					bContinueSearch = highMatchCount >= 1? false : true;
				
				else if ((lenOfInput - iLen > 12 && highMatchCount > 80) 
						&& highMatchCount >= 1)
					bContinueSearch = false;	
			}	
		}

   		return bContinueSearch;
	}

	public CoreFacade.IRawSetAnalyser getRawSetAnalyser()
	{
		return null;
	}

	@Override
	public void reset()
	{
	}

	@Override
	public boolean lengthClusterPassed(int labelOfStage,
			AdvisorData<List<ExtendedWordSearchInfo>> simmary, int len, 
			int lenOfVector, int lenOfInput)
	{
		return false;
	}

	@Override
	public void adapt(int mode, Object state)
	{
		
	}

	@Override
	public int getCurrentMode()
	{
		return m_mode;
	}

	@Override
	public int[] getSupportedModes()
	{
		return m_supportedModes;
	}

	@Override
	public void setMode(int mode)
	{
		// Only a supported mode is taken, and by default only 0 is supported; any other value
		// leaves the mode as it was.
		for (int iMode : m_supportedModes)
		{
			if (iMode == mode)
				m_mode = mode;
		}
		
	}
	@Override
	public void update(InitializeParams params)
	{
		// The parameters are stored before the onUpdate hook runs, so subclasses can read them in
		// it.
		m_params = params;
		onUpdate();
	}

	void onUpdate()
	{}
	
	/**
	 * Running score sum and character count shared by RangingMatch and _getEstimatedMatch;
	 * _beginMatchEstimate resets both.
	 */
	float m_fMatch = 0;  
	int m_nCount = 0;
	
	class Stat
	{
		int m_iminPriority;
		int m_collected = 0;
		float m_fAverageMatch = 0; 
		int m_f100Match = 0; 
		int m_iAveragePriority = 0;
	}
	
	public float _getEstimatedMatch()
	{
		float fXZPMatch;
	
		// An empty estimate gives 0. Otherwise the sum is divided once and the count set to -1, so
		// later calls return the same average; for example, 2.0 over 3 characters gives 0.667.
		// Further estimateMatchNext calls would then count up from -1, so beginMatchEstimate must
		// run first.
		if (m_nCount == 0)
			fXZPMatch = 0;
		else
		{
			if (m_nCount > 0) 
				m_fMatch /= m_nCount;
			
			m_sumWeights = 0;
			m_nCount = -1;

			fXZPMatch = m_fMatch;
		}
		
		return fXZPMatch;
	}
}
//---------------------------------
