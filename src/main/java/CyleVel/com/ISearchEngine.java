/*
 * Declares a word search engine over one or more dictionaries. Callers shape a search with filter
 * masks, value and precise-character patterns, priority filters, length limits and candidate caps,
 * and read back found words, candidate counts and completion options. The same engine manages the
 * current word (add, delete, rewrite, raise to first), auto-correction ranges, session statistics
 * and saving or restoring search state. Dictionaries are attached whole, added under a name, or
 * dedicated to a table order.
 */
package CyleVel.com;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public interface ISearchEngine {
/**
 * Because the end is marked by a -1 entry, callers must put that terminator into the array
 * themselves.
 */
void SetFilterMask(
		
		int Mask[] //[0 n] end of array when Mask[n] == -1
		
		);

void TryAddCurrentWord(
				String Word,
                int WordPriority
);

boolean canUseSymbol(char c);

void LockWord();

void Reset();

void preferUpToThisLength(int iPreferedLength);
	void deleteCurrentWord()throws Exception; //delete current word from dictionary + decreases priority
	/**
	 * Paired with deleteCurrentWord, which declares checked Exception.
	 */
	boolean canDeleteCurrentWord();
	void addCurrentWord();
	boolean canCurrentWordBeAddedToDictionary();
	void rewriteCurrentWord();
	boolean isCurrentWordInDictionary();
	boolean isFromNormalAlphabet(char c);
	void setEndingPattern ( Byte[]  Values, Character[]  PrecisePattern, int length );
	String LastPatternMatch();
	String getWordFound();
 byte [] getWordValidityMask();
 void setSearchStartOffset ( int SO );
 void setCaseSensitivity(boolean bSet);
 void ScrollDown( boolean bDown);
 void startFromLen(int iOffset);
 public void setFilterPatternByPriority( int Pattern, int Reject );
 	public boolean SwitchDictionary( int iIndex );
 	boolean useWord(String word);
 	public void riseWordToFirst( String ResultWord );
 	public void persistPendingUpdates();
 	 void SetAutoCorrection( int AutoCorrectFrom, int AutoCorrectTo );
 boolean getPredictForwardMode();
 		void setPredictForwardMode(boolean bSet);
 void RemoveAutoCorrection();
 int get_InternalIndex();
 void set_InternalIndex(int AValue);
public void SetLog(CoreFacade.ILog aLog);
void beginSessionStatistics();
int howManyEntriesAreInStatistics();
void Persist();
void ReleaseDictionary( int AIndex );
int	getLengthOfContainerGroup();
void	setMinPriority4NewlyAddedWords( int AMinPriority );
int getCandidatesSearchInterruptLen();
/**
 * Together with getCurrentlyCollectedCandidatesNumber, lets callers cap and read the number of
 * collected candidates.
 */
void	setMaxCandidatesToReturn( int val );
int getCurrentlyCollectedCandidatesNumber();
byte[] getPatternMask();
ArrayList<ExtendedWordSearchInfo> pickStatistics(boolean alsoClear);
void FineQueryOffset(int offset);
void CollectSameLength(boolean bCollect);
void LockPesonalLexics( boolean value);
void setCandidateLengthLimit( int limit );
void SetWordsSaveThreshold( int WordsFactor );
void setThisSearchStageConstraints(int Min, int Max, int Controller );
void setPriorityCollectionController ( int Controller );
//replacement position for replace-symbol functionality
int getReplaceIndex();
void removePriorityCollectionController();
void setScan( boolean bScan );
CoreFacade.IAdviseSearch getDictioanrySearchAdvisor();
void setDictioanrySearchAdvisor(CoreFacade.IAdviseSearch searchAdvisor);
void setSelectExtendedInfoComparator(CoreFacade.IExtendedSearchInfoComparator newVal ); 
boolean isScan(); 

//service method to get all known alternatives for current word
public List<?> getCurrentWordCompletionOptions( boolean completeOnly, int iLimit );

boolean QueryValueChars( byte[] pValues, char[] pChars );
//dictionary interface
void setDictionary( SkDictionary ADictionary );
void addDictionary( SkDictionary ADictionary, String AName );
void setDedicatedDictionary(int ATableOrder, SkDictionary ASource );
public void setExternalEncoder(Map<Character, Integer> SearchForChar ) ;
 /**
  * Returns an opaque state object to be handed back to restoreSearchState, which declares checked
  * Exception.
  */
 Object saveSearchState();
 void restoreSearchState(Object aState )throws Exception;
public void	UpdateValPattern(byte[] _Values, char[] _PrecisePattern, String ASource, byte[] AValues);

public void setCurrentWord( String aWord );
/**
 * The result is a boxed Boolean, so code that unboxes it gets a NullPointerException if an
 * implementation returns null.
 */
Boolean ReplaceValChar(int iIndex, byte WhatToSet,char PreciseValue,  int  TailIndex)  throws Exception;
public void shortSearch();

public int getSameLengthCangidatesNumber();
public void setSameLengthCandidatesHolder(String Holder[]);
public void setRejectingList( char Rejectors[][] );
public void setSymbolBundles ( HashMap<Character, IWPCallbacks.symbMap> AValue );
public void setUnseverePatternCheckFrom( HashSet<Integer> AFrom );
}
