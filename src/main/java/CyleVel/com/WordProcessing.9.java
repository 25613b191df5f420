package CyleVel.com;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WordProcessing
{
   protected static boolean DEBUG_MONKEY = false;
   private CoreFacade.IWordProcessingCB.en_search_mode m_enSearchMode = CoreFacade.IWordProcessingCB.en_search_mode.fine;

   IExecutableDataRequest m_IExecDataRequest;

   /**
    * Holds the word length and the advisor mode at the moment the word was marked as unaccurate.
    */
   class TempUnaccurateTyping
   {
      TempUnaccurateTyping(int len, int mode)
      {
         m_startFrom = len;
         m_origMode = mode;
      }
      int m_startFrom = -1;
      int m_origMode = -1;

   }

   TempUnaccurateTyping m_unaccurateTypingMark;

   abstract String Chain(String sChain);

   ISearchEngine m_ISearch;

   IMap m_IEncoder;

   public void Append(byte[] values, char[] characters, boolean[] precise) throws CoreFacade.SizeException
   {
      String fullWord = String.valueOf(characters);
      fullWord = fullWord.toLowerCase();
      fullWord = capitalizeDeltaMonkey(fullWord);
      if (DEBUG_MONKEY)
      {
         CLog.m_ILog.Log("debug.monkey", String.format("append monkey %s received %s %s %s", m_sMonkeyWord, Arrays.toString(values), Arrays.toString(characters), String.valueOf(precise)));
      }
      if (m_sMonkeyWord == null)
         m_sMonkeyWord = "";
      m_sMonkeyWord += fullWord;
      CoreFacade.DEBUG_PRINT.DebugMonkeySet(m_sMonkeyWord, "Append 2 " + fullWord);
      int iSize = values.length;
      if (characters.length != iSize)
         throw new CoreFacade.SizeException(values, characters);
      for (int i = 0; i < iSize; ++i)
      {
         AppendGroupVector(values[i]);
         // The last slot of byPattern is taken as the slot for values[i]. A zero there marks an
         // imprecise press, and doesContainPrecise counts only non-zero slots as precise.
         int index = byPattern.length - 1;
         byPattern[index] = precise[i] ? characters[i] : 0;
      }
      dynamicAdd();
      getCandidatesProvider().queryCandidates(m_MaxExpectedCandidates, "append 2");
      m_Capitalizer.unShift();
      // Failures in arrangeSearchMode or standardResult are only printed, so Append still returns
      // normally after candidates have been queried.
      try
      {
         arrangeSearchMode();
         standardResult();
      } catch (Exception asquee)
      {
         asquee.printStackTrace();
      }

   }

   Map<Character, Integer> m_externalEncoder;
   CoreFacade.IExtendedSearchInfoComparator m_finalComparator;

   /**
    * Starts a fresh word each time. The returned list is a shallow copy, so its entries are shared
    * with m_ExtendedSearchInfo.
    */
   public ArrayList<ExtendedWordSearchInfo> lookUp(byte[] values, char[] characters, boolean[] precise) throws CoreFacade.SizeException
   {
      Rebirth();
      Append(values, characters, precise);
      return (ArrayList<ExtendedWordSearchInfo>) m_ExtendedSearchInfo.clone();
   }

   /**
    * Only runs for a dictionary word that sits in a prefix. A prefix longer than one character
    * loses its last character and gets the 186 mark. A prefix without spaces that is then not in
    * the dictionary stops the add.
    */
   public void syncAutomatedAddPoly()
   {
      if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
         CLog.m_ILog.Log("debug.dictionary.add", "cheking prefix syncAutomatedAddPoly " + isInDictionary() + " " + m_Word.getEditedWord());
      if (isInDictionary() && m_Word.isWordInPrefix())
      {
         String sPrefix = m_Word.getPrefix();
         int len = sPrefix.length();
         if (len > 1)
         {
            sPrefix = sPrefix.substring(0, len - 1);
            sPrefix = ((char) 186) + sPrefix;
            if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
               CLog.m_ILog.Log("debug.dictionary.add", "cheking prefix " + sPrefix);
            m_ISearch.setCurrentWord(sPrefix);
            if (!sPrefix.contains(" ") && !m_ISearch.isCurrentWordInDictionary())
               return;
         }
         if (m_externalRequestCollector != null)
         {
            m_externalRequestCollector.addTask(new AddToDictionaryJob(m_Word));
         } else
         {
            Word wrd = m_Word.copy();
            wrd.setMarkSymbol((char) 0);
            String s = wrd.getFullWord();
            // setCurrentWord replaces the engine's current word, so the search state is saved
            // first and restored afterwards. A failed restore is only logged.
            Object o = m_ISearch.saveSearchState();
            m_ISearch.setCurrentWord(s);
            if (CoreFacade.DEBUG_PRINT.USE_LOG)
               CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("=== CreateAddWordToDictionaryJob:Word in prefix=>Polygram may be be added " + s));
            if (!m_ISearch.isCurrentWordInDictionary())
               m_ISearch.addCurrentWord();
            try
            {
               m_ISearch.restoreSearchState(o);
            } catch (Exception asque)
            {
               if (CoreFacade.DEBUG_PRINT.USE_LOG)
                  CLog.log("debug.dictionary.add", CoreFacade.DEBUG_PRINT.Format("[EXC]CreateAddWordToDictionaryJob->%s", asque.getMessage()));
            }
         }
      }
   }

   boolean m_bNoHighMatchAnchros = false;

   /**
    * The first map is kept as given, not copied, so later maps are merged into that same object.
    * Equal keys take the newer value.
    */
   void setExternalEncoder(Map<Character, Integer> map)
   {
      if (DEBUG_EXTERNAL_ENCODER)
         CLog.m_ILog.Log("debug.encoder", "new encoding map \n " + map);
      if (m_externalEncoder == null)
         m_externalEncoder = map;
      else
      {
         Set<Map.Entry<Character, Integer>> entries = map.entrySet();
         for (Map.Entry<Character, Integer> entry : entries)
            m_externalEncoder.put(entry.getKey(), entry.getValue());
      }
      if (DEBUG_EXTERNAL_ENCODER)
         CLog.m_ILog.Log("debug.encoder", "full encoding map \n " + map);
      m_ISearch.setExternalEncoder(m_externalEncoder);
   }

   /**
    * byPattern is sized to the full word, but m_iWordLen holds only the local word's length. An
    * empty full word makes the byPattern[0] write throw.
    */
   public void setWordNoSearch(String strChain)
   {
      m_Word.setLocalWord(strChain);
      m_Word.setMarkSymbol((char) 186);
      String sFullWord = m_Word.getFullWord();
      m_byValues = m_IEncoder.Encode(sFullWord);
      byPattern = new char[sFullWord.length()];
      m_iWordLen = strChain.length();
      byPattern[0] = (char) 186;
      m_arrCapitalMark = new byte[m_iWordLen];
   }

   /**
    * Returns a shallow copy, so callers can change the list without touching m_listAsyncJobs.
    */
   List<Runnable> getRemainingAsynchronousTasks()
   {
      List<Runnable> rest = (List<Runnable>) m_listAsyncJobs.clone();
      return rest;
   }
   MainFrame.ICollectAsyncTasks m_externalRequestCollector = null;

   public void setAsyncRequestCollector(MainFrame.ICollectAsyncTasks externalAsyncSite)
   {
      m_externalRequestCollector = externalAsyncSite;
   }

   //////EM_CODE_FLOW_START_EXTERNAL_ENCODER//////
   byte[] encodeMonkeyWord()
   {
      byte[] code;
      if (m_mapMonkeyCodes.containsKey(m_iWordLen))
         code = m_mapMonkeyCodes.get(m_iWordLen);
      else
      {
         code = new byte[m_sMonkeyWord.length()];
         String strEncode = m_sMonkeyWord.toLowerCase();
         for (int i = 0; i < code.length; ++i)
         {
            char c = strEncode.charAt(i);
            try
            {
               code[i] = (byte) m_externalEncoder.get(c).intValue();
            } catch (Exception expt)
            {
               // characters unknown to the external encoder: digits get 2, everything else 1
               if (Character.isDigit(c))
                  code[i] = 2;
               else
                  code[i] = 1;
            }
         }
         if (CoreFacade.DEBUG_PRINT.DEBUG_EXTERNAL_ENCODER)
            CLog.m_ILog.Log("external_encoder", String.format("monkey encode %s", Arrays.toString(code)));

      }
      return code;
   }

   protected abstract void AddingWord();

   /**
    * Sector is 1-based over the letters, or '@', that share the key and belong to the normal
    * alphabet. Their order follows the map's iteration order. With 3 such letters, sector 5 is
    * clamped to the third. A sector of 0 or less, or no matching letter, makes chars.get throw.
    */
   public WordProcessingResult externalEncodeAndAdd(int sector, int key) throws Exception 
   {
      char c;
      Set<Map.Entry<Character, Integer>> entries = m_externalEncoder.entrySet();
      List<Character> chars = new ArrayList<>();
      byte bVal = 0;
      for (Map.Entry<Character, Integer> e : entries)
      {
         if (e.getValue().intValue() == key)
         {
            c = e.getKey();
            if (!Character.isLetter(c) && c!='@')
               continue;
            if (m_ISearch.isFromNormalAlphabet(c))
            {
               chars.add(c);
               bVal = m_IEncoder.Encode(e.getKey());
            }
         }
      }
      int i = sector - 1;
      if (i >= chars.size())
         i = chars.size() - 1;
      c = chars.get(i);
      byte[] values = new byte[]{bVal};
      char[] pattern = new char[]{c};
      Append(values, pattern, true);
      return standardResult();
   }

   public char getNormalAlphabetChar(int iSector, int key) 
   {
      char c;
      Set<Map.Entry<Character, Integer>> entries = m_externalEncoder.entrySet();
      List<Character> chars = new ArrayList<>();
      for (Map.Entry<Character, Integer> e : entries)
      {
         if (e.getValue().intValue() == key)
         {
            c = e.getKey();
            if (!Character.isLetter(c) && c!='@')
               continue;
            if (m_ISearch.isFromNormalAlphabet(c))
            {
               chars.add(c);
            }
         }
      }
      // Unlike externalEncodeAndAdd, an out-of-range sector is not clamped and returns 0. With 3
      // letters, sector 4 gives 0.
      int i = iSector - 1;
      if (i >= chars.size())
         i = -1;
      if (i < 0)
         c = 0;
      else
         c = chars.get(i);
      return c;
   }
   //////EM_CODE_FLOW_END_EXTERNAL_ENCODER//////

   public ExtendedWordSearchInfo getMonkeyWordFakeInfo()
   {
      ExtendedWordSearchInfo extendedInfo = new ExtendedWordSearchInfo();
      extendedInfo.msWord = m_sMonkeyWord;
      extendedInfo.setMatchPercent(100.0F);
      byte[] monkeyCode = encodeMonkeyWord();
      for (int i = 0; i < monkeyCode.length; ++i)
         monkeyCode[i] = (byte) m_externalEncoder.get(Character.toLowerCase(m_sMonkeyWord.charAt(i))).intValue();
      extendedInfo.setExternalValues(monkeyCode);
      return extendedInfo;
   }

   CapitalizerCallback m_capitalizerCallback = new CapitalizerCallback();

   void attachCapitalizer2SearchInfoList()
   {
      try
      {
         for (ExtendedWordSearchInfo info : m_ExtendedSearchInfo)
            info.m_ICapitalizerCallback = m_capitalizerCallback;
      } catch (Exception asque)
      {
      }
   }

   public String getPrefixWord()
   {
      return m_Word.getPrefixWord();

   }

   public boolean isKnownChar(char c)
   {
      return m_ISearch.canUseSymbol(c);
   }

   Word m_wordAddAlert;

   /**
    * Capital marks apply only when the lengths match. Bit 4 forces the case: with bit 1 the letter
    * is upper-cased, and otherwise it is left as typed. Without bit 4 the letter is lower-cased.
    */
   public void setAddAlert(String strWord)
   {
      char[] chars = strWord.toCharArray();
      if (chars.length == m_arrCapitalMark.length)
      {
         int len = chars.length;
         for (int i = 0; i < len; ++i)
         {
            byte by = m_arrCapitalMark[i];
            if ((by & 4) > 0)
            {
               if ((by & 1) > 0)
                  chars[i] = Character.toUpperCase(chars[i]);
            } else
            {
               chars[i] = Character.toLowerCase(chars[i]);
            }
         }
         strWord = String.valueOf(chars);
      }
      boolean bContained = false;
      // A word equal to the monkey word, ignoring case, is treated as not contained, so the
      // first-letter rule below still applies to it.
      if (!strWord.equalsIgnoreCase(m_sMonkeyWord))
      {
         for (ExtendedWordSearchInfo info : m_ExtendedSearchInfo)
         {
            String sWordFound = info.getWord();
            if (sWordFound.equalsIgnoreCase(strWord))
            {
               bContained = true;
               break;
            }
         }
      }
      if (!bContained)
      {
         char[] arrWord = strWord.toCharArray();
         if (m_arrCapitalMark.length > 0)
         {
            // Only a first mark of exactly 2 lowers the first letter.
            if (m_arrCapitalMark[0] == 2)
            {
               arrWord[0] = Character.toLowerCase(arrWord[0]);
               strWord = String.valueOf(arrWord);

            }
         }
      }
      m_wordAddAlert = m_Word.copy();
      m_wordAddAlert.setMarkSymbol((char) 0);
      m_wordAddAlert.setLocalWord(strWord);
      if (m_wordAddAlert.isWordInPrefix())
      {
         // The last prefix word is kept only if the dictionary knows it. For example, "new york"
         // with "york" unknown becomes the prefix "new". The engine's current word is left
         // changed.
         String[] arrCompose = m_wordAddAlert.getPrefixWord().split("\\ ");
         if (arrCompose.length > 0)
         {
            int len = arrCompose.length;
            String strLast = arrCompose[len - 1];
            strLast = ((char) 186) + strLast;
            m_ISearch.setCurrentWord(strLast);
            boolean dict = m_ISearch.isCurrentWordInDictionary();
            if (!dict)
               arrCompose[len - 1] = null;
            String prefix = "";
            int index = 0;
            for (String str : arrCompose)
            {
               if (str == null)
                  break;
               if (index++ > 0)
                  prefix += " ";
               prefix += str;
            }

            m_wordAddAlert.setPrefix(prefix);
            m_wordAddAlert.setMarkSymbol((char) 0);
         }
      }
      if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
         CLog.m_ILog.Log("debug.dictionary.add", " prepare full word=[" + m_wordAddAlert.getFullWord() + "]");
   }

   /**
    * Adds the full word and, when it has a prefix, also the bare word. The alert is then cleared,
    * so a second call adds nothing.
    */
   public void addAlertedWord2Dictionary()
   {
      if (m_wordAddAlert != null)
      {
         m_ISearch.setCurrentWord(m_wordAddAlert.getFullWord());
         m_ISearch.addCurrentWord();
         if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
            CLog.m_ILog.Log("debug.dictionary.add", " adeded word=[" + m_wordAddAlert.getFullWord() + "]");
         if (m_wordAddAlert.isWordInPrefix())
         {
            m_wordAddAlert.setPrefix("");
            m_ISearch.setCurrentWord(m_wordAddAlert.getFullWord());
            m_ISearch.addCurrentWord();
            if (CoreFacade.DEBUG_PRINT.DEBUG_WORD_ADD)
               CLog.m_ILog.Log("debug.dictionary.add", " adeded word=[" + m_wordAddAlert.getFullWord() + "]");
         }
         m_wordAddAlert = null;
      }
   }

   public void removeWordContextAlert()
   {
      m_wordAddAlert = null;
   }

   CoreFacade.IWordProcessingCB.LostSpaceAlert m_lostSpaceAlert = new LostSpaceAlert();

   void setLostSpaceAlert(CoreFacade.IWordProcessingCB.LostSpaceAlert alert)
   {
      m_lostSpaceAlert = alert;
   }

   ISearchEngine getSearchEngine()
   {
      return m_ISearch;
   }

   boolean m_bFineTyping = false;

   /**
    * With duplicate set, filtered copies are scored and the filter is not applied again. Otherwise
    * the given list's entries are rescored in place and the list itself is sorted. Entries the
    * filter rejects stay in the list unscored.
    */
   List<ExtendedWordSearchInfo> recomputeMatch(List<ExtendedWordSearchInfo> list, int mode, boolean duplicate, CoreFacade.IFilterList filter)
   {
      List<ExtendedWordSearchInfo> listOut = list;
      boolean bApplyFilter = filter != null;

      if (duplicate)
      {
         try
         {
            listOut = new LinkedList<ExtendedWordSearchInfo>();
            bApplyFilter = false;
            for (ExtendedWordSearchInfo info : list)
            {
               if (filter == null || filter.pass(info))
                  listOut.add(info.copy());
            }
         } catch (Exception asque)
         {
            listOut = list;
         }

      }
      CoreFacade.IAdviseSearch IAdvise = m_ISearch.getDictioanrySearchAdvisor();
      int modeOld = IAdvise.getCurrentMode();
      // The advisor mode is switched only for this scoring, and the finally block puts the old
      // mode back.
      IAdvise.adapt(mode, null);
      try
      {
         char[] monkey = m_sMonkeyWord.toLowerCase().toCharArray();
         IAdvise.setRawCharset(monkey);
         CoreFacade.IRangingMatch IMatching = IAdvise.getRanging(monkey.length);
         byte[] valMonkey = encodeMonkeyWord();

         for (ExtendedWordSearchInfo info : listOut)
         {
            if (!bApplyFilter || filter.pass(info))
            {
               if (!info.isArtificial())
               {
                  String strWord = info.getWord().toLowerCase();
                  char[] charsWord = strWord.toCharArray();
                  // Comparison runs over the monkey word's length. A candidate shorter than that
                  // throws, so it keeps its previous percent.
                  int len = monkey.length;
                  IMatching.beginMatchEstimate();
                  try
                  {
                     if ((m_externalEncoder == null) || (charsWord == null))
                        throw new Exception("either externnal encoder or charsWord==null");
                     for (int i = 0; i < len; ++i)
                     {
                        int val = -1;
                        try
                        {
                           val = m_externalEncoder.get(charsWord[i]);
                        } catch (Exception asque)
                        {
                        }
                        // An unknown character leaves val at -1, which reaches the estimator as
                        // byte -1.
                        byte b = (byte) val;
                        IMatching.estimateMatchNext(b, valMonkey[i], charsWord[i], i);
                     }
                     // The estimate is a fraction, so 0.8 is stored as 80.
                     info.setMatchPercent(IMatching.getEstimatedMatch() * 100);
                  } catch (Exception asque)
                  {
                     // the entry keeps its previous match percent
                  }
               }

            }
         }
         Collections.sort(listOut);
         return listOut;
      } finally
      {
         IAdvise.adapt(modeOld, null);
      }
   }

   int getCurrentAdviseMode()
   {
      return m_ISearch.getDictioanrySearchAdvisor().getCurrentMode();
   }

   int[] getSupportedModes()
   {
      return m_ISearch.getDictioanrySearchAdvisor().getSupportedModes();
   }

   /**
    * The advisor mode read before the call is restored even if Append throws.
    */
   public void Append(byte[] values, char[] characters, int mode) throws CoreFacade.SizeException
   {
      int modeOld = m_ISearch.getDictioanrySearchAdvisor().getCurrentMode();
      try
      {
         Append(values, characters, false);
      } finally
      {
         m_ISearch.getDictioanrySearchAdvisor().setMode(modeOld);
      }

   }

   /**
    * Bit 4 in any capital mark means the case of the word is forced.
    */
   boolean isCaseForced()
   {
      boolean z = false;
      for (byte iEntry : m_arrCapitalMark)
      {
         if ((iEntry & 4) != 0)
         {
            z = true;
            break;
         }
      }
      return z;
   }

   /**
    * Returns true whenever undistinctPrecise() holds. Otherwise only the last m_iWordLen slots are
    * checked: with a length of 7 and a word length of 4, that is slots 6 down to 3. m_iWordLen
    * must not exceed byPattern.length.
    */
   boolean doesContainPrecise()
   {
      boolean z = true;
      if (!undistinctPrecise())

      {
         if (byPattern != null && m_iWordLen > 0)
         {
            int len = byPattern.length;
            for (int i = len - 1; i >= len - m_iWordLen; --i)
            {
               if (byPattern[i] != 0)
               {
                  if (DEBUG_MONKEY)
                  {
                     CLog.m_ILog.Log("debug.monkey", "it is precise!!!!");
                  }
                  return z;
               }
            }
         }
         z = false;
      }

      return z;
   }

   /**
    * Only modes listed by getSupportedModes are accepted. Any other mode throws and leaves the
    * current mode unchanged.
    */
   void setAdviceMode(int mode) throws Exception
   {
      int[] modes = m_ISearch.getDictioanrySearchAdvisor().getSupportedModes();
      boolean ok = false;
      for (int modeCurr : modes)
      {
         if (mode == modeCurr)
         {
            ok = true;
            m_ISearch.getDictioanrySearchAdvisor().setMode(mode);
            break;
         }
      }
      if (!ok)
      {
         throw new Exception("The advice mode is not supported");
      }
   }

   void setExecutableDataRequest(IExecutableDataRequest IReq)
   {
      m_IExecDataRequest = IReq;

   }

   /**
    * Built on first use from m_IExecDataRequest, which must be set by then. It stays cached
    * afterwards, even if m_ISearch changes.
    */
   CoreFacade.IExtendedSearchInfoComparator getFinalComparator()
   {
      if (m_finalComparator == null)
         m_finalComparator = m_IExecDataRequest.getFinalComparator(m_ISearch);
      return m_finalComparator;
   }

   public void setAutoselectSearchComparator(CoreFacade.IWordProcessingCB.en_search_mode mode)
   {
      m_enSearchMode = mode;
   }

   public CoreFacade.IWordProcessingCB.en_search_mode getAutoselectSearchComparator() 
   {
      return m_enSearchMode;

   }

   public boolean isUnaccurateTyping()
   {
      return m_unaccurateTypingMark != null;
   }

   /**
    * Only the first call records the length and mode. Later calls keep that first record.
    */
   public void thisWordIsUnaccurate()
   {
      if (m_unaccurateTypingMark == null)
      {
         m_unaccurateTypingMark = new TempUnaccurateTyping(m_iWordLen, m_ISearch.getDictioanrySearchAdvisor().getCurrentMode());
      }
   }

   void removeUnaccurateTypingMark()
   {
      if (m_unaccurateTypingMark != null)
      {
         try
         {
            m_ISearch.getDictioanrySearchAdvisor().setMode(m_unaccurateTypingMark.m_origMode);
         } catch (Exception asque)
         {
            // the mark is dropped even if the mode cannot be restored
         }
      }
      m_unaccurateTypingMark = null;
   }

   /**
    * The mark is dropped once the word is back to its marked length or shorter. With a mark at 3,
    * deleting down to 3 letters clears it and restores the mode.
    */
   void controlUnaccurateTypingMark()
   {
      if (m_unaccurateTypingMark != null)
      {
         {
            if (m_iWordLen <= m_unaccurateTypingMark.m_startFrom)
               removeUnaccurateTypingMark();
         }
      }
   }

   public boolean getFineTyping()
   {
      return m_bFineTyping;
   }

   /**
    * The current state is saved before the probe and loaded back afterwards, so the typed word is
    * not disturbed by the check.
    */
   public boolean canThisWordBeDeleted(String strWord)
   {
      WordState o = save("can be deleted");
      setInheritance(null);
      Reset();
      m_bPathSelectedByUser = true;
      Int_setWord(strWord, false);
      boolean b = m_ISearch.canDeleteCurrentWord();
      Load((WordState) o);
      return b;
   }

   void enablleHighMatchAnchors()
   {
      m_bNoHighMatchAnchros = false;
   }

   void disableHighMatchAnchors()
   {
      m_bNoHighMatchAnchros = true;
   }

   /**
    * Passed to queryCandidates on every Append.
    */
   int m_MaxExpectedCandidates = 6;

   protected Word m_Word = new Word();

   String m_sMonkeyWord = "";
   HashMap<Integer, byte[]> m_mapMonkeyCodes = new HashMap<Integer, byte[]>();
   byte[] m_byValues = new byte[0];
   boolean m_bPathSelectedByUser = false;
   char[] byPattern = new char[0];
   byte[] m_arrCapitalMark = new byte[0];
   int m_iWordLen = 0;
   ArrayList<ExtendedWordSearchInfo> m_ExtendedSearchInfo = new ArrayList<>();
   private boolean DEBUG_EXTERNAL_ENCODER = false;

   abstract boolean AddPreciseChar(int iPos, char c, int iRt);

   LinkedList<Runnable> m_listAsyncJobs = new LinkedList<Runnable>();

   MainFrame.Capitalizer m_Capitalizer;
}
