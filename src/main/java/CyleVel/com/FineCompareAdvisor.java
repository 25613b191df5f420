/*
 * Scores a source character sequence against a stored lowercase raw charset, position by position,
 * using distances between symbols laid out in configured zone rows, and also measures how spread
 * out a raw sequence's positions are within those rows. setProperties runs update, which parses
 * the zone strings into position maps, sizes a symbol table, fills it with raw distances and turns
 * them into weights from 0 to 1, with -1 for unrelated pairs, then derives the inter-row penalty
 * and coarsing steps. FineAdvisor reads that table and the charset given to setRawCharset.
 * getRanging hands FineAdvisor out only for lengths inside the configured interval, and
 * RawSetAnalyser reuses the same zone maps and marginal set.
 */
package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FineCompareAdvisor extends  CoarseCompareAdvisor
{
   	static final String FINE_RANGING_INTERVAL = "fine_interval";
   	static final String INTERRAW_INCREMENT = "interrow_increment";
   	static final int UPPER_DEFAULT_FINE_RANGE_BOUND = 65535;
	/**
	 * Thrown by buildKeySafe when building a table key for a symbol pair fails.
	 */
	class DictionaryException extends Exception
	{
		DictionaryException(char c_i,char c_j)
		{
			super(String.format("the symbols pair %c , %c is out of mapping 4 distance  (check goup description consistence), assumning 0!",c_i,c_j));
		}
	}
	private static final String INTRAZONE_STEP_WEIGHT = "intrazone_step_weight";
	static int MAX_SYMBOLS = 60;
	final static String  REPLACE_KEY[]   = {"%apost%"};
	final static String  REPLACE_VALUE[] = {"'"};
	char cLastComp;
	char cLastSrc;
	char m_charMax;
	boolean DEBUG_FINE_MATCH = false;
	boolean DEBUG_PATTERN = false;
	/**
	 * Inclusive length bounds checked by getRanging; readFineRanginigInterval replaces them from
	 * properties.
	 */
	int []m_fineRangeInterval = {0,UPPER_DEFAULT_FINE_RANGE_BOUND};	
	/**
	 * Maps a zone id to that zone's characters and their positions in the zone string; filled by
	 * fillMap in update.
	 */
	TreeMap<Byte , Map<Character,Integer>>  m_leftMap = new TreeMap<Byte , Map<Character,Integer>>();
	TreeMap<Byte , Map<Character,Integer>>  m_rightMap = new TreeMap<Byte , Map<Character,Integer>>();
	TreeMap<Byte,Integer>   m_mapSizes = new TreeMap<Byte,Integer>();
	FineAdvisor   m_fineAdvisor = new FineAdvisor();
	/**
	 * Lowercased raw charset compared index by index in estimateMatchNext; an empty array makes
	 * getRanging return null.
	 */
	private char   []m_arrMonkey = {}; 
	/**
	 * Array order sets inter-row distance: zones 1 and 3 are one increment apart, zones 1 and 0
	 * two.
	 */
	byte []LEFT_KEYS = {1,3,0};
	byte []RIGHT_KEYS = {2,4,7};
	/**
	 * Starts at the top of the char range so the first letter seen lowers it; letters are indexed
	 * relative to it.
	 */
	char  m_charMin = 0x00ffff;
	/**
	 * Non-letter zone symbols, each mapped to its table row past the letter range once
	 * allocateDistanceTable runs.
	 */
	HashMap<Character,Integer> m_mapNonCharsOffset = new HashMap<Character,Integer>();
	/**
	 * Largest raw distance found, used to scale distances into weights.
	 */
	int m_maxDiff = 0;
	int m_maxPenaltyLeft = 0;
	int m_maxPenaltyRight = 0;
	/**
	 * Match threshold for tryEntry; the default -1 accepts any match above -1.
	 */
	int m_nOutsdandingMatch = -1;
	int m_nOutstandingLimit = -1;
	int m_nIntrarowStepWeight = 10;
	int m_maxIntraRowDistance = 0;
	float [][]m_tableRanges = new float[MAX_SYMBOLS][];
	/**
	 * Raw distance added per row step between zones; a value of 0 or less makes
	 * computeRalationships use the zone size instead.
	 */
	int m_interrowIncrement = 120;
	Set<Character> m_setMarginals = new HashSet<Character>();
	/**
	 * Weight added when the source has a space or 0xba; update sets it to 1 - m_interrowIncrement
	 * / m_maxDiff.
	 */
	private float m_fInterrowPenalty  = 0.1f;
	/**
	 * Shared key buffer reused by buildKey when no new key is requested, so each result must be
	 * read before the next call.
	 */
	int []m_tableKeys = new int[2];
	class FineAdvisor implements CoreFacade.IRangingMatch
	{
		private float mfCoarsingStep;
		float []mCoarsingSteps = { 1.0f,0.66f,0.33f};
		@Override
		public void
		estimateMatchNext(byte bySrc, byte byRaw, char cSrc, int index)
		{
			// Each call adds iW to m_sumWeights in the finally block, whichever branch returns, so
			// the sum of weights tracks the calls.
			if(m_nCount < 0)
				m_nCount = 0;
			int   iW = 1;
			try 
			{
				// Positions past the end of the raw charset count as full matches.
				if ( m_arrMonkey == null || index >= m_arrMonkey.length) 
				{
					m_fMatch += iW;
					return;
				}
				cSrc = Character.toLowerCase(cSrc );
				char cMonkey = m_arrMonkey[index];
				if(cSrc == cMonkey)
				{
					m_fMatch += iW;		
					return;
				}				
	            // A space or 0xba in the source scores the inter-row penalty rather than a table
	            // weight.
	            if (cSrc == (char)0xba || cSrc == ' ')
	            {
	            	m_fMatch += m_fInterrowPenalty;
	            	return;
	            }
	            boolean isMonkeyKey =  Character.isLetter(cMonkey ) || isAmongWellKnownSymbols(cMonkey);
	            boolean isSrcKey =  Character.isLetter(cSrc) || isAmongWellKnownSymbols(cSrc);
	            if(!isSrcKey)
	            	return;
	            if(! isMonkeyKey)
	            	return;
	            if(cMonkey  == ' ' || cSrc == ' ')
	            	return;
				try 
				{
					cLastComp = cMonkey;
					cLastSrc = cSrc;
	            	// Uses the shared key buffer; a null key means a non-letter symbol outside
	            	// every zone, which adds nothing.
	            	int[] key = buildKeySafe(cSrc,cMonkey);
	            	if(key == null) 
	            	{
	            		return;
	            	} 
	            	try
	            	{
	            		// Unrelated pairs add -1; a letter outside the letter range gives an index
	            		// outside the table, which throws here and adds nothing.
	            		m_fMatch += m_tableRanges[key[0]][key[1]] *  iW;
	            	}
	            	catch(Exception e)
	            	{
	            		return;
	            	}
				} 
				catch (Exception e) 
				{	
					e.printStackTrace();
					if (CLog.m_ILog != null)
						CLog.m_ILog.Log("engine.error",String.format("exception %s pair %c %c",e.getMessage(),cSrc,cMonkey));
				}
			} 
			finally 
			{
				m_nCount++;
				m_sumWeights += iW;
			}
		}
		private boolean isAmongWellKnownSymbols(char monkey)
		{
			return monkey == '\'' || monkey == '-';
		}
		/**
		 * Builds steps 1-f, 1-2f and so on, (int)(1/f) of them; f = 0.25 gives 0.75, 0.5, 0.25,
		 * 0.0.
		 */
		public void createSteps(float f)
		{
			mfCoarsingStep = f;
			float fNSteps = 1.0f / f;
			int nSteps = (int)fNSteps;
			mCoarsingSteps = new float[nSteps];
			float fNext = 1.0f;
			for(int i =0; i < nSteps;i++)
				mCoarsingSteps[i] = fNext -= f;
		}
		@Override
		public int
		highMatchLower(int len,int lenMonkley) 
		{
			return 80;
		}
		@Override
		public ArrayList<ExtendedWordSearchInfo>
		getOustandingMatchList(int curGroup,int vector)
		{
			// Gives an empty list only when the group equals the vector, otherwise null.
			return curGroup == vector ? new ArrayList<ExtendedWordSearchInfo>() : null;
		}

		@Override
		public boolean
		tryEntry(float match,int priority,int index,int curGroup) 
		{	
			return match > m_nOutsdandingMatch;
		}
		@Override
		public Set<Character>
		getMarginals() 
		{	
			return m_setMarginals;
		}
		@Override
		public void beginMatchEstimate() 
		{	
			_beginMatchEstimate();
		}
		@Override
		public float getEstimatedMatch() 
		{	
			float f = _getEstimatedMatch();
			return f;
		}
		@Override
		public float getCoarsingStep() 
		{
			return mfCoarsingStep;
		}
		@Override
		public  float[] getCoarsingSteps() 
		{
			return mCoarsingSteps.clone();
		}
	} 	
	class Deviation
	{
		int m_absolute;
	}
	public FineCompareAdvisor()
	{
		m_supportedModes = new int[]{1};
		m_mode = 1;		
	}
	@Override
	public void
	setProperties(Map<String, String> mapProperties)
	{
		super.setProperties(mapProperties);
		update();
	}
	/**
	 * Order matters: fillMap sets the letter bounds and non-letter set that allocateDistanceTable
	 * needs, the increment and step weight must be read before computeRalationships, and m_maxDiff
	 * must be final before weights are derived.
	 */
	private void update()
	{   
		m_setMarginals.clear();
		m_maxDiff = 0;
		for(int i = 0; i < 3;i++)
		{
			m_rightMap.put(RIGHT_KEYS[i],fillMap(RIGHT_KEYS,i)) ;
			m_mapSizes.put(RIGHT_KEYS[i],m_rightMap.get(RIGHT_KEYS[i]).size() );
			m_leftMap.put(LEFT_KEYS[i],fillMap(LEFT_KEYS,i)) ;
			m_mapSizes.put(LEFT_KEYS[i],m_leftMap.get(LEFT_KEYS[i]).size() );
		}
		allocateDistanceTable();
		String	strIncrement = m_mapProperties.get(INTERRAW_INCREMENT);
		if(strIncrement != null)
		{
			try
			{
				m_interrowIncrement = Integer.parseInt(strIncrement);
			}
			catch(Exception e)
			{
				
			}
		}
		strIncrement = m_mapProperties.get(INTRAZONE_STEP_WEIGHT);
		if(strIncrement != null)
		{
			try
			{
				m_nIntrarowStepWeight = Integer.parseInt(strIncrement);
			}
			catch(Exception e)
			{
				
			}
		}
		int max = computeRalationships(LEFT_KEYS,m_leftMap);
		if(max > m_maxDiff)
			m_maxDiff = max;
		max = computeRalationships(RIGHT_KEYS,m_rightMap);
		if(max > m_maxDiff)
			m_maxDiff = max;
		readFineRanginigInterval();
		// With increment 120 and max difference 270 the penalty is 1 - 120/270, about 0.556.
		m_fInterrowPenalty = m_interrowIncrement;
		m_fInterrowPenalty  = 1.0f - m_fInterrowPenalty / m_maxDiff ;
		if(DEBUG_FINE_MATCH)
			CLog.m_ILog.Log("debug.fine_match",String.format("  max diff %d  step=%d",m_maxDiff,m_maxIntraRowDistance));
		// turn raw distances into match weights; unrelated pairs get -1
		for(int i = 0; i < MAX_SYMBOLS;i++)	
			for(int j = 0; j < MAX_SYMBOLS;j++)	
			{
				Float f = m_tableRanges[i][j];
				// Zero off the diagonal means no distance was ever stored for the pair; diagonal
				// zeros become 1.0 below.
				if(i != j && f == 0.0f)
				{
					m_tableRanges[i][j] = -1.0f;
					continue;
				}
				// A raw distance of 150 with max difference 270 gives a weight of about 0.444.
				f = 1.0f - f / m_maxDiff;
				m_tableRanges[i][j] = f;
				if(DEBUG_FINE_MATCH)
				{
					char c1 = (char)(m_charMin  + i);
					char c2 = (char)(m_charMin + j);
					Set<Map.Entry<Character, Integer>> vals = m_mapNonCharsOffset.entrySet();
	    			for(Map.Entry<Character, Integer> entry:vals)
	    			{
	    				if(i == entry.getValue() )
	    					c1 = entry.getKey();
	    				if(j == entry.getValue() )
	    					c2 = entry.getKey();
	    			}
	    			if(DEBUG_FINE_MATCH)
	    				CLog.m_ILog.Log("debug.fine_match",String.format(" (%c %c) match  %f",c1,c2,f));
				}
			}
		tryOutstandingMatchGroup();
		float f = m_maxIntraRowDistance ;
		f /= m_maxDiff;
		// With a largest intra-row distance of 90 and max difference 360, f = 0.25 yields four
		// coarsing steps.
		m_fineAdvisor.createSteps(f);
	}
	private void allocateDistanceTable()
	{
		// Letters 'a' to 'z' give 26 rows, so non-letter symbols get rows 26, 27 and onward in the
		// set's iteration order.
		int nCharsRange = m_charMax - m_charMin + 1;
		int additionalIndex = nCharsRange;
		// non-letter symbols are placed after the letter range
		Set<Character> set = m_mapNonCharsOffset.keySet();
		for(Character c:set)
			m_mapNonCharsOffset.put(c,additionalIndex++);
		// The static table size is overwritten with the full symbol count.
		MAX_SYMBOLS = additionalIndex;
		m_tableRanges = new float[MAX_SYMBOLS][];
		for(int i = 0; i < MAX_SYMBOLS;i++)
			m_tableRanges[i] = new float[MAX_SYMBOLS];	
	}
	/**
	 * A single value sets only the upper bound; "a,b" sets both; a part that fails to parse keeps
	 * its default of 0 or 65535. With the property absent the interval is left as it was.
	 */
	public void readFineRanginigInterval()
	{
		String strFineInterval  = m_mapProperties.get(FINE_RANGING_INTERVAL);
		if(strFineInterval != null)
		{
			int []newVal = {0,UPPER_DEFAULT_FINE_RANGE_BOUND};
			String[] split = strFineInterval.split("\\,");
			if(split.length== 1)
			{
				try
				{
					newVal[1] = Integer.parseInt(split[0]);
				}
				catch(Exception e)
				{
				}

			}
			else
			{
				try
				{
					newVal[0] = Integer.parseInt(split[0]);
				}
				catch(Exception e)
				{
				}
				try
				{
					newVal[1] = Integer.parseInt(split[1]);
				}
				catch(Exception e)
				{
				}
			}
			m_fineRangeInterval = newVal;
		} 
	}
	/**
	 * For zones i and later zones j on one side, each pair of distinct characters gets weight
	 * times position gap plus one increment per row apart. With weight 10 and increment 120,
	 * positions 2 and 5 score 30 in one zone, 150 one row apart and 270 two rows apart. Both
	 * orders are stored, the last write wins for repeated pairs, and the largest distance is
	 * returned.
	 */
	int computeRalationships(byte []arr,Map<Byte , Map<Character,Integer>>  symbols)
	{
		int len = arr.length;
		Float max = 0.0f;
		for(int i = 0; i < len;i++)
		{
			byte zone_i = arr[i];
			Map<Character,Integer> map_i =  symbols.get(zone_i);
			int interRowDistanceIncrement = 0;
			for(int j = i; j < len;j++)
			{
				byte zone_j = arr[j];
				Map<Character,Integer> map_j = symbols.get(zone_j);
				Set<Map.Entry<Character, Integer>> set_j = map_j.entrySet();
				Set<Map.Entry<Character, Integer>> set_i = map_i.entrySet();
				for(Map.Entry<Character, Integer> entry_i:set_i)
				{
					char c_i = entry_i.getKey();
					for(Map.Entry<Character, Integer> entry_j:set_j)
					{
						char c_j = entry_j.getKey();
						if(c_j == c_i)
							continue;
						int nPairDistance = Math. abs(entry_j.getValue() -  entry_i.getValue());
						int intrarowDst = m_nIntrarowStepWeight * nPairDistance;
						if(m_maxIntraRowDistance < intrarowDst)
							m_maxIntraRowDistance = intrarowDst;
						Float difference = (float)intrarowDst;
						difference +=interRowDistanceIncrement;
						int[] key_ij = buildKey(c_i,c_j ,1,true);
						// A pair with no table key stops the pass and returns 0 as the maximum.
						if(key_ij == null)
							return 0;
						int[] key_ji = buildKey(c_j,c_i,1,true);
						if(difference > max)
						{
							max = difference;
							if(DEBUG_FINE_MATCH)
								CLog.m_ILog.Log("debug.fine_match",String.format("%c %c dist %f keys %s %s",c_i,c_j,difference,Arrays.toString(key_ij),Arrays.toString(key_ji)));
						}
						m_tableRanges[key_ij[0]][key_ij[1]] = difference;
						m_tableRanges[key_ji[0]][key_ji[1]] = difference;
					}
				}
				// The increment is added after each j, so j == i uses no inter-row distance.
				interRowDistanceIncrement += (m_interrowIncrement > 0) ? m_interrowIncrement : map_j.size(); 
			}	
		}
		return max.intValue();
	}
	public int[] buildKeySafe(char c_i,char c_j) throws DictionaryException
	{
		try
		{
			int[] res = buildKey(c_i,c_j,1,false);
			return res;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new DictionaryException(c_i,c_j);
		}
	}
	/**
	 * Letters map to their offset from m_charMin (min 'a' makes 'c' index 2); non-letters use
	 * their registered row. An unregistered non-letter makes the result null whether it comes
	 * first or second.
	 */
	public int[] buildKey(char c_i,char c_j,int iTarget,boolean bNewKey)
	{
		int[] res;
		if(bNewKey)
			res =  new int[]{c_i - m_charMin,c_j - m_charMin};	
		else
			res = m_tableKeys;
		res[0] = c_i - m_charMin;res[1] = c_j - m_charMin;;	

		if(iTarget >= 0)
	        {	
        	if(!Character.isLetter(c_i))
        	{
        		if(m_mapNonCharsOffset.containsKey(c_i))
        		{
        			res[0] =  m_mapNonCharsOffset.get(c_i);
        		}
        		else
        		{
        			return null;
        		}
        	}
        	if(!Character.isLetter(c_j))
        	{
        		if(m_mapNonCharsOffset.containsKey(c_j))
        		{
        			res[1] =  m_mapNonCharsOffset.get(c_j);
        		}
        		else
        		{
        			res = null;
        		}
        	}
        }
		return res;
	}
	/**
	 * Reads property zone_<id>, turns %apost% into an apostrophe and maps each character to its
	 * position, so a repeated character keeps its last position. The first character of a left
	 * zone and the last of a right zone become marginals.
	 */
	@SuppressWarnings("nls")
	Map<Character,Integer>  fillMap( byte []src,int index)
	{
		String strID = String.format("zone_%d",src[index]);
		String strData = m_mapProperties.get(strID);
		int lenReplace = REPLACE_KEY.length;
		for(int i = 0; i < lenReplace; i++ )
			if(strData != null && strData.contains(REPLACE_KEY[i]))
				strData = strData.replaceAll(REPLACE_KEY[i],REPLACE_VALUE[i])  ;
		TreeMap<Character,Integer>  map = new TreeMap<Character,Integer> ();
		if(strData != null)
		{
			char[] set = strData.toCharArray();
			// Array equals is identity here, so only the LEFT_KEYS and RIGHT_KEYS fields
			// themselves select the marginal end.
			if(src.equals(LEFT_KEYS))
				m_setMarginals.add(set[0]);
			if(src.equals(LEFT_KEYS))
				m_setMarginals.add(set[0]);
			if(src.equals(RIGHT_KEYS))
				m_setMarginals.add(set[set.length - 1]);
			for(int i = 0; i < set.length;i++)
			{
				map.put(set[i ],i) ;
				if(Character.isLetter(set[i]))
				{
					if(set[i] > m_charMax)
						m_charMax = set[i];
					if(set[i] < m_charMin)
						m_charMin = set[i];
				}
				else
				{
					// -1 is a placeholder; allocateDistanceTable assigns the real row.
					m_mapNonCharsOffset.put(set[i],-1) ;
				}
			}
		}
		return map;
	}
	@Override
	public CoreFacade.IRangingMatch 
	getRanging(int len)
	{
		return  m_arrMonkey != null && m_arrMonkey.length != 0 && len >= m_fineRangeInterval[0] && len <= m_fineRangeInterval[1]  ?m_fineAdvisor : null ;
	}
	class RawSetAnalyser implements CoreFacade.IRawSetAnalyser
	{
		@Override
		public float getAverageDeviationInLayout(char[] arr, byte[] outValues) 
		{
			float fAverageLeft = 0;
			float fAverageRight = 0;  
			int len = arr.length;
			float []maxDeviation= new float[2];
	        
			 List<Float> fullLeft = new LinkedList<Float>();
			 List<Float> fullRight = new  LinkedList<Float>();
			 List<Float> left = new  LinkedList<Float>();
			 List<Float> right = new  LinkedList<Float>();
			 int nResultLeft = 0;
			 int nResultRight= 0; 
			int monkeyMarginals = 0;
			for(int i = 0; i < len;i++)
			{
				Map<Character, Integer> map = null;
				boolean bLeft = false;
				if(m_leftMap.containsKey(outValues[i]))
				{
					map = m_leftMap.get(outValues[i]);
					bLeft = true;
				}
				else
				{
					map = m_rightMap.get(outValues[i]);
				}
				char c  = Character.toLowerCase(arr[i]);
				// Characters outside their zone are skipped and do not break the current run.
				if(map.containsKey(c ))
				{
					// A second marginal, a left-zone first character or a right-zone last
					// character all end the analysis with 0.99.
					if(m_setMarginals.contains(c))
						if(++monkeyMarginals >= 2)
							return 0.99f;
					int index = map.get(c);
					if(bLeft)
					{
						if(index == 0)
							return 0.99f;
					}
					else 
					{
						if(index >= map.size() - 1)
							return 0.99f;
					}
					int max = m_mapSizes.get(outValues[i]);
					if(DEBUG_PATTERN && CLog.m_ILog != null )
						CLog.m_ILog.Log("raw_pattern",String.format(" byte %d char %c",index,c));
					float obl = index;
					// A one-character zone has already returned 0.99 above, so max - 1 is at least
					// 1.
					obl /= max - 1;
		        	
					if(bLeft)
					{
						// A right run longer than one counts as a result for the right side; the
						// left side below needs more than two.
						if(right.size() >  1)
						{
							nResultRight++;
						}
						fullRight.addAll(right);
						resumeObliquesCollection(selectList(right,fullRight), maxDeviation,1);
						left.add(obl);
						fAverageLeft += obl;
						if(DEBUG_PATTERN && CLog.m_ILog != null )
							CLog.m_ILog.Log("raw_pattern",String.format(" \n belft right %s fullRight %s",right.toString(),left.toString()));
						right.clear();
					} 
					else
					{
						if(left.size() >  2)
						{
							nResultLeft++;
						}
						fullLeft.addAll(left);
						resumeObliquesCollection(selectList(left,fullLeft), maxDeviation,0);
						right.add(obl);
						fAverageRight += obl;
						left.clear();
					}
				}
			}
			if(left.size() > 0)
			{
				fullLeft.addAll(left);
				resumeObliquesCollection(selectList(left,fullLeft), maxDeviation, 0);
			}
			if(right.size() > 0)
			{
				fullRight.addAll(right);
				resumeObliquesCollection(selectList(right,fullRight), maxDeviation,1);
			}
			// If no run on a side qualified, that side's spread is taken over all its values.
			if(nResultLeft  == 0 )
			{
				maxDeviation[0] = computeRepresentableDistance(fullLeft);
				if(DEBUG_PATTERN && CLog.m_ILog != null )
					CLog.m_ILog.Log("raw_pattern",String.format(" fullobliques left %s ",fullLeft.toString()));
			}
			if(nResultRight  == 0)
			{
				maxDeviation[1] = computeRepresentableDistance(fullRight);
			}
			float fRes = Math.max(maxDeviation[0],maxDeviation[1]); 
			if(DEBUG_PATTERN && CLog.m_ILog != null )
				CLog.m_ILog.Log("raw_pattern",String.format(" sd left %f sd right %f sd= %f",maxDeviation[0],maxDeviation[1],fRes));
			return fRes;
		}
		// a run of at most one value falls back to the accumulated list
		List<Float> selectList(List<Float> left,List<Float> right)
		{
			return left.size() > 1 ? left : right;
		}
		private void resumeObliquesCollection(List<Float> list,float[] maxDeviation,int index)
		{
			if(list.size() > 0)
			{
				float deviation = computeRepresentableDistance(list);
				if(deviation > maxDeviation[index])
					maxDeviation[index]= deviation; 
			}
		}
		/**
		 * Treats average as a sum and divides by the count to get the mean, then doubles the root
		 * of the squared deviations divided by n - 1; fewer than two values give 0.
		 */
		float computeDeviation(List<Float> fullObliquesLeft,float average)
		{ 
	        float standardDeviation = 0.0f;              
	       if(fullObliquesLeft.size() > 1)
	       {
	    	   float f = average / fullObliquesLeft.size();
				for (Float num:fullObliquesLeft) 
				{
					standardDeviation += 	 (num - (f)) * (num - (f));
				}
				int nDiv = fullObliquesLeft.size() - 1;
				standardDeviation =  (float) Math.sqrt(standardDeviation);
				standardDeviation /= nDiv;
	       }
	       return 2.0f * standardDeviation;
		}
	}
	/**
	 * Averages the size/4 + 1 largest pairwise gaps, kept in descending order by insertion. Values
	 * 0, 0.2, 0.6, 1.0 keep 1.0 and 0.8 and return 0.9. Gap slots left unfilled stay 0 and lower
	 * the mean.
	 */
	float computeRepresentableDistance(List<Float> fullObliquesLeft)
	{
		int size = fullObliquesLeft.size();
		if(fullObliquesLeft.size() < 2 )
			return 0.0f;
		int nComp = size / 4 + 1;
	     float []distMax  = new float[nComp];      
	     for(int i = 0; i < size;i++)
			{
				for(int j = i + 1; j < size;j++)
					{
						float dist = Math.abs(fullObliquesLeft.get(i) - fullObliquesLeft.get(j));
						for(int k = 0; k < nComp;k++)
						{
							if(dist > distMax[k]) 
							{
								for(int l = nComp - 1;l > k;l--)
									distMax[l] = distMax[l - 1];
								distMax[k] = dist;
								break;
							}
						} 
					}
			}
		float fRes = 0.0f;
		for(int i = 0; i < nComp;i++)
			fRes += distMax[i];
		fRes /= nComp;
		return fRes;
	}
	RawSetAnalyser m_rawSetAnalyser = new RawSetAnalyser();
	@Override
	public void
	setRawCharset(char []monkey)
	{	
		int size = monkey.length;
		for(int i = 0; i < size; i++)
		{
			// Lowercases the caller's array in place; estimateMatchNext also lowercases the
			// source, so comparison ignores case.
			monkey[i] = Character.toLowerCase(monkey[i]);
		}
		m_arrMonkey = monkey;
		_beginMatchEstimate();
	}
	void tryOutbandLevel(String str)
	{
		// Only a lowestbound=N entry changes the threshold; other entries are ignored here.
		String[] split = str.split("\\=");
		if(split[0].equals("lowestbound")) 
			m_nOutsdandingMatch = Integer.parseInt(split[1]) ;
	}
	void tryOutbandMaxSize(String str)
	{
		String[] split = str.split("\\=");
		if(split[0].equals("sizelimit")) 
			m_nOutstandingLimit = Integer.parseInt(split[1]) ;
	}
	void tryOutstandingMatchGroup()
	{
		// comma separated key=value pairs, e.g. sizelimit=...,lowestbound=...
		String str = m_mapProperties.get("fine_match_outofband");
		if(str != null)
		{
			String[] split = str.split("\\,");
			for (String strSplit:split) 
			{
				tryOutbandLevel(strSplit);
				tryOutbandMaxSize(strSplit);
			}
		}
	}
	@Override
	public boolean
	onSearchStage(List<ExtendedWordSearchInfo> collected,int nCurrGroup,int vector)
	{	
		boolean bRes = true;
		if(m_arrMonkey != null)
		{
			int len = m_arrMonkey.length;
			if(len < 3)
			{
				// For a raw charset under 3 characters, the search always goes on while the group
				// is at most 3 past its length. Otherwise it stops once more than 60 results are
				// collected.
				if(nCurrGroup - len <= 3)
					return true;
				if(collected.size() > 60)
					return false;
			}
			// Stops only for lengths under 7, a group more than 5 past the length and over 60
			// results; length 5, group 12 and 61 results gives false.
			bRes = ! ( len < 7 &&  nCurrGroup - len > 5 && collected.size() > 60 );
			
		}
			
		return bRes;
	}
	@Override
	public CoreFacade.IRawSetAnalyser
	getRawSetAnalyser()
	{
		return m_rawSetAnalyser;
	}
}
