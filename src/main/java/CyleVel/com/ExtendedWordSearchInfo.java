/*
 * Holds one search candidate: where it was found (the level constants below), its scores, and the
 * cookies (m_lenRecord, m_pos, m_nWordStarts) used to fetch its text lazily through
 * m_IRetrieveCallback. compareToValues turns stored zone bytes into m_fMatch, Normalize must run
 * before getRangedWeight folds level, weight, premium and match into one rank, and compareTo
 * orders candidates, handing the whole decision to m_comparator when one is set. getWord needs the
 * retrieve callback set while msWord is empty, and it recomputes m_bPreferredInGroup, which
 * compareTo reads.
 */
package CyleVel.com;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class ExtendedWordSearchInfo implements Comparable, Cloneable {
	/**
	 * Level values stored in miWhereFound; getRangedWeight adds twice the level, and compareTo
	 * compares levels before any other field.
	 */
	public static int PRECISE_CHAIN = 4;
	public static int CUTTED_PRECISE_CHAIN = 3;
	public static int SINGLE = 2;
	public static int CORRECTED_CHAIN = 1;
	public static int CORRECTED_SINGLE = 0;
	public static int ARTIFICIALLY_BUILT = -1;

	float mfWeight;

	/**
	 * When non-null, compareTo returns its result and skips the built-in ordering;
	 * GenerateExtendedWordSearchInfo writes it reflectively as the first declared field of this
	 * type.
	 */
	CoreFacade.IExtendedSearchInfoComparator m_comparator;

	byte[] m_arrValues;

	int m_arity = -1;
	boolean m_bArtificial = false;
	float m_fMatch = 0;
	boolean m_bPreferredInGroup = false;
	String msDictionaryWord = "";
	int m_iMatchMode = 1;

	String msWord = "";

	int m_iNativePrior = 0;
	int miWhereFound = 0;
	boolean m_bNormalized = false;

	int m_iPremiumLen = 0;
	float m_fPremium = 0;

	float m_fScores = 0;

	/**
	 * Zone bytes that compareToValues scores against; when null, compareToValues leaves m_fMatch
	 * unchanged.
	 */
	byte[] m_externals = null;
	int m_lenRecord = 0;
	int m_pos = 0;
	/**
	 * Offset of the word inside the retrieved record; the text before it, less one separator
	 * character, is split on spaces to count prefix tokens.
	 */
	int m_lenWord = 0;
	public int m_nWordStarts = 0;

	private int highmatch = 0;
	private int matchComputeMode = 1;

	public WordProcessing.CapitalizerCallback m_ICapitalizerCallback;
	public IRetrieveByCookiesFromDict m_IRetrieveCallback;
	boolean bFirst = true;
	int m_numPrefix = -1;

	private TreeMap<Integer, String> m_mapExternal;

	public ExtendedWordSearchInfo() {
	}

	public ExtendedWordSearchInfo(int premiumLen, float premium) {
		m_iPremiumLen = premiumLen;
		m_fPremium = premium;
	}

	public int getNativePriority() {
		return m_iNativePrior;
	}

	public boolean isArtificial() {
		return m_bArtificial;
	}

	public void setPreferredInGroup(boolean b) {
		m_bPreferredInGroup = b;
	}

	public byte[] getExternalValues() {
		return m_externals == null ? null : m_externals.clone();
	}

	public boolean getPreferredInGroup() {
		// Levels 1 and below (CORRECTED_CHAIN, CORRECTED_SINGLE, ARTIFICIALLY_BUILT) always count
		// as preferred, whatever the flag holds.
		return m_bPreferredInGroup || miWhereFound <= 1;
	}

	public void setExternalValues(byte[] externals) {
		m_externals = externals;
	}

	/**
	 * Walks the shorter of the two arrays, adding 1 per equal byte and subtracting 1 per pair
	 * rated 2 apart; the count is clamped at 0 and divided by the walked length. Example: values
	 * {0,3,1} against externals {0,3,0} gives +1, +1, -1 (1 vs 0 is distance 2), so m_fMatch =
	 * 1/3. An empty array on either side makes the walked length 0, and the float division yields
	 * NaN.
	 */
	public void compareToValues(byte[] values) {
		int match = 0;

		if (m_externals != null) {
			int upper = Math.min(values.length, m_externals.length);
			for (int i = 0; i < upper; i++) {
				if (values[i] == m_externals[i]) {
					match++;
				}
				if ((checkDistanceBetweenZones(values[i], m_externals[i])) > 1) {
					match--;
				}
			}

			if (match < 0) {
				match = 0;
			}
			m_fMatch = (float) match / (float) upper;
		}
	}

	/**
	 * Symmetric distance table over zones {0,1,3} and {2,4,7}: 0 when equal, 1 or 2 for listed
	 * pairs, -1 for any other pair, including pairs across the two groups. Only (0,1) and (2,7)
	 * reach 2.
	 */
	private int checkDistanceBetweenZones(byte zone1, byte zone2) {

		int res = -1;

		if (zone1 == zone2) {
			res = 0;
		} else {
			switch (zone1) {
			case 0:
				if (zone2 == 0) {
					res = 0;
				} else {
					if (zone2 == 3) {
						res = 1;
					} else {
						if (zone2 == 1) {
							res = 2;
						}
					}
				}
				break;
			case 1:
				if (zone2 == 1) {
					res = 0;
				} else {
					if (zone2 == 3) {
						res = 1;
					} else {
						if (zone2 == 0) {
							res = 2;
						}
					}
				}
				break;
			case 2:
				if (zone2 == 2) {
					res = 0;
				} else {
					if (zone2 == 4) {
						res = 1;
					} else {
						if (zone2 == 7) {
							res = 2;
						}
					}
				}
				break;
			case 3:
				if (zone2 == 3) {
					res = 0;
				} else {
					if (zone2 == 1) {
						res = 1;
					} else {
						if (zone2 == 0) {
							res = 1;
						}
					}
				}
				break;
			case 4:
				if (zone2 == 4) {
					res = 0;
				} else {
					if (zone2 == 2) {
						res = 1;
					} else {
						if (zone2 == 7) {
							res = 1;
						}
					}
				}
				break;
			case 7:
				if (zone2 == 7) {
					res = 0;
				} else {
					if (zone2 == 4) {
						res = 1;
					} else {
						if (zone2 == 2) {
							res = 2;
						}
					}
				}
				break;
			default:
				break;
			}
		}
		return res;
	}

	/**
	 * Normalize scores
	 * 
	 * @param divisor
	 */

	public void Normalize(float divisor) {
		// Sets the flag that getRangedWeight requires. The premium goes into m_fScores, not
		// mfWeight, and only when the already fetched msWord has exactly m_iPremiumLen characters.
		m_bNormalized = true;
		mfWeight /= divisor;

		if (msWord.length() == m_iPremiumLen) {
			m_fScores += m_fPremium;
		}
	}

	@Override
	public int compareTo(Object another) {
		int i;
		// The cast comes before the null check, so a null argument returns 1 and an object of
		// another type throws ClassCastException.
		ExtendedWordSearchInfo si = (ExtendedWordSearchInfo) another;
		if (si == null)
			i = 1;
		else {
			if (m_comparator != null)
				return m_comparator.compare(this, si);
			else {
				int iDiff = 0;

				// Fields are compared in order: level (only when both are non-negative), preferred
				// flag, highmatch, sign of the m_fMatch difference, native priority. Example:
				// levels 4 and 2 give iDiff 2, which is returned as -2, so the level-4 entry sorts
				// first.
				if ((iDiff == 0) && (miWhereFound >= 0) && (si.miWhereFound >= 0))
					iDiff = miWhereFound - si.miWhereFound;

				if (iDiff == 0) {
					if (m_bPreferredInGroup && !si.m_bPreferredInGroup)
						iDiff = 1;
					if (!m_bPreferredInGroup && si.m_bPreferredInGroup)
						iDiff = -1;

				}
				if (iDiff == 0)
					iDiff = highmatch - si.highmatch;
				if (iDiff == 0) {
					if (m_fMatch - si.m_fMatch > 0)
						iDiff = 1;
					else if (m_fMatch - si.m_fMatch < 0)
						iDiff = -1;
					else
						iDiff = 0;
				}

				if (iDiff == 0)
					iDiff = m_iNativePrior - si.m_iNativePrior;

				// higher ranked entries sort first
				i = -iDiff;
			}
		}
		return i;
	}

	/**
	 * Fetches the word from m_IRetrieveCallback on first use, so the callback must be set then.
	 * CORRECTED_SINGLE takes the whole record with 'º' turned into spaces, less the blank of an empty
	 * prefix (a single word's record starts with 'º'); other levels start at m_nWordStarts.
	 */
	public String getWord() {
		if (msWord == null || msWord.length() == 0) {
			String sWord = m_IRetrieveCallback.getWordByCookies(m_lenRecord, m_pos, m_lenRecord);

			if (miWhereFound != CORRECTED_SINGLE)
				msWord = sWord.substring(m_nWordStarts);
			else
				msWord = sWord.replace('º', ' ').trim();

			// The prefix token count is computed once, only for levels 3 and above.
			if (getWhereFound() >= 3 && m_numPrefix < 0) {
				String[] split = sWord.substring(0, m_nWordStarts - 1).split("\\ ");
				m_numPrefix = (split).length;
			}
		}

		// bFirst makes the capitalizer run once per object, so later calls return the already
		// capitalized word.
		if (m_ICapitalizerCallback != null && bFirst) {
			msWord = m_ICapitalizerCallback.capitalizeByYourMask(msWord);
			bFirst = false;
		}

		// Recomputed on every call: true when the word length equals m_lenWord or the level is 0.
		m_bPreferredInGroup = (msWord.length() == m_lenWord || miWhereFound == 0) ? true : false;

		return msWord;
	}

	public int getWhereFound() {
		return miWhereFound;
	}

	/**
	 * Get Native SImilarity Weight
	 * 
	 * @return
	 */
	public float getNativeWeight() {
		return mfWeight;
	}

	/**
	 * Get Normalized Weight
	 * 
	 * @return
	 */
	public float getRangedWeight() throws Exception {
		// Example: level 4, weight 0.7, premium 0.5 gives 1.2, capped to 0.99; with m_fMatch 0.5
		// the result is 8 + 0.99 + 0.5 = 9.49.
		float fAdditional;
		if (m_bNormalized == false)
			throw new Exception("? getRangedWeight on not normalized object");

		fAdditional = mfWeight + m_fPremium;

		if (fAdditional > 0.99f) {
			fAdditional = 0.99f;
		}
		return miWhereFound * 2 + fAdditional + m_fMatch;
	}

	public int hashCode() {
		// Built from msWord alone, so it follows the candidate's text and changes when getWord or
		// getRawWord fills or rewrites it.
		return msWord.hashCode() * 31;
	}

	public String toString() {
		float fRanged = -1;
		// The ranged weight shows -1 when Normalize has not run. getWord below may fetch and
		// capitalize the word as a side effect of printing.
		try {
			fRanged = getRangedWeight();
		} catch (Exception e) {

		}

		String s = "null";
		if (m_arrValues != null)
			s = Arrays.toString(m_arrValues);
		return String
				.format("WordSearchInfo ||| =%s matches %f hightmatch %d native priority %d len=%d preferred in group %s premium l=%d premium %f |ranged weight %f | native weight= %f | label=%d values %s Narity %d",
						getWord(), m_fMatch, highmatch, m_iNativePrior, msWord.length(),
						String.valueOf(m_bPreferredInGroup), m_iPremiumLen, m_fScores, fRanged, getNativeWeight(),
						miWhereFound, s, m_arity);
	}

	public float getMatchesPercent() {
		return m_fMatch * 100;
	}

	public void setNative(int prior) {
		m_iNativePrior = prior;
	}

	public void setMatchPercent(float percent) {
		if (m_fMatch > 1500000000f) {
			m_fMatch = 0;
		}
		// Converts a percentage to a fraction: 75 becomes 0.75, the same scale compareToValues
		// produces.
		m_fMatch = percent;
		m_fMatch /= 100f;

	}

	public int getLength() {
		return m_lenWord;
	}

	public String getRawWord() {
		String sWord;
		// With no callback it returns the cached msWord. Otherwise it always re-fetches the record
		// and overwrites msWord and msDictionaryWord without capitalizing, counts prefix tokens
		// into m_arity, and returns the whole record.
		if (m_IRetrieveCallback == null) {
			sWord = msWord;
		} else {
			sWord = m_IRetrieveCallback.getWordByCookies(m_lenRecord, m_pos, m_lenRecord);
			if (miWhereFound != CORRECTED_SINGLE) {
				msWord = msDictionaryWord = sWord.substring(m_nWordStarts);

				String[] split = sWord.substring(0, m_nWordStarts - 1).split("\\ ");
				m_arity = split.length;
			} else
				msWord = msDictionaryWord = sWord.replace('º', ' ').trim();
		}
		return sWord;
	}

	/**
	 * Make a copy of the object
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public ExtendedWordSearchInfo copy() throws CloneNotSupportedException {
		return ((ExtendedWordSearchInfo) this.clone());
	}

	public boolean isWordRendered() {

		// True only when the two words differ in letter case alone, e.g. "Paris" shown for
		// dictionary "paris".
		return (!msWord.equals(msDictionaryWord) && msWord.equalsIgnoreCase(msDictionaryWord));
	}

	public void prepare() {
		// Fills msWord and msDictionaryWord only when no word is cached yet, which gives
		// isWordRendered its dictionary form.
		if (msWord == null || msWord.length() == 0) {
			getRawWord();
		}
	}

	public int getNarity() {
		return m_arity;
	}

	public void setKnowHowRendering(TreeMap<Integer, String> infoExt) {
		m_mapExternal = infoExt;
	}

	public Map<Integer, String> getExternalSet() {
		return m_mapExternal;
	}

	public void validate() {

		// Corrected levels lose their zone match, so they carry no m_fMatch bonus in compareTo or
		// getRangedWeight.
		if (miWhereFound == CORRECTED_SINGLE || miWhereFound == CORRECTED_CHAIN)
			m_fMatch = 0f;

	}

	public void setHighmatch(int highmatch) {
		this.highmatch = highmatch;
	}

	public int getHighmatch() {
		return this.highmatch;
	}

	public void setMatchComputeMode(int mode) {
		this.matchComputeMode = mode;
	}

}
