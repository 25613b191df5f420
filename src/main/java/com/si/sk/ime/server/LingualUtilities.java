/*
 * Holds the keyboard's display strings in four lookup tables (translations, prompts, warnings and
 * language names), all inside one shared Content object. Each lookup returns the key itself when
 * the key is absent. Content starts with built-in English defaults and also acts as an XML parse
 * listener. getPerElementHandlers gives the parser one HandlingTable per section element, and each
 * handler's text callbacks write into its own table, so parsed values replace defaults with the
 * same key. The static lookups read sm_Content directly, while accessContent first recreates it if
 * it is null.
 */
package com.si.sk.ime.server;

import AndroidBridge.XmlParseHelper;

import java.util.Hashtable;

class LingualUtilities {

 /**
  * Key of the warning that offers to add a word; its text marks the word's place with '$'.
  */
 public final static String NewWordAddWorning = "_ADD_W_DIC_";
 /**
  * Key of the delete confirmation warning, whose text has a %s slot suited to String.format.
  */
 public final static String confirm_delete = "confirm_delete";

 /**
  * Created at class load and shared by every static lookup below.
  */
 private static Content sm_Content = new Content();

 public static Content accessContent(){

  InitContent();

  return sm_Content;
 }

 public static void InitContent(){
  if (sm_Content==null) sm_Content = new Content();
 }

 /**
  * Maps a language code to its display name, e.g. "fr" gives "france" from the defaults; an
  * unknown code such as "de" comes back unchanged.
  */
 public static String decodeLanguage(String sLan){
  if (sm_Content.m_International.containsKey(sLan))
   return sm_Content.m_International.get(sLan);

  return sLan;
 }


 /**
  * Consults the prompts table only.
  */
 public static String translatePrompt(String sContextPrompt){

  if (sm_Content.sm_Prompts.containsKey(sContextPrompt))

  return sm_Content.sm_Prompts.get(sContextPrompt);

  return sContextPrompt;
 }
 /**
  * Translate context into language associated with voice sign
  * @param reasonVoiceContext
  * @return Translated voice
  */
 public static String Translate(String reasonVoiceContext){

  // Same lookup chain as translateVoice.
  return translateVoice(reasonVoiceContext);
 }


 /**
  * Tries the translation table first, then prompts, so a key present in both yields the
  * translation text; a key in neither is returned as is.
  */
 public static String translateVoice(String voiceContext){

  if (sm_Content.sm_Translation.containsKey(voiceContext))

   return sm_Content.sm_Translation.get(voiceContext);


  if (sm_Content.sm_Prompts.containsKey(voiceContext)) {

   return sm_Content.sm_Prompts.get(voiceContext);

  }

  return voiceContext;
 }


 /**
  * Consults the warnings table only, with the same key fallback.
  */
 public static String getWarning(String sKey){

  if (sm_Content.sm_Warnings.containsKey(sKey))

   return sm_Content.sm_Warnings.get(sKey);


  return sKey;
 }

	/**
	 * The handlers hold references to the same Hashtable objects that the lookups read, so parsed
	 * values land directly in the live tables.
	 */
	static class Content implements XmlParseHelper.IamXmlParseListener {

 public Content(){

  // One handler per section element name; the parser reaches them by name through
  // getPerElementHandlers.
  m_tableHandlers.put(TRANSLATION, new HandlingTable(sm_Translation,TRANSLATION));

  m_tableHandlers.put(PROMPTS,new HandlingTable(sm_Prompts,PROMPTS));

  m_tableHandlers.put("warnings",new HandlingTable(sm_Warnings,"warnings"));

  m_tableHandlers.put("international",new HandlingTable(m_International,"international"));


  // The reminder text carries a %d slot for the hour count.
  sm_Translation.put(UrgentSharedData.UI_MESSAGES_ID.EXPERATION_REMAINDER,"Reminder.! %d hours stayed before| grants expiration");

  sm_Translation.put(UrgentSharedData.UI_MESSAGES_ID.ACTIVATING,"Web Request.| Requesting server for activation of your granst");

  sm_Translation.put("welcome","Welcome to four keys input system");

  sm_Translation.put("license.text","By using this keyboard you agree to its terms of use.");

  sm_Translation.put("?","Question MAark");

  sm_Prompts.put("shift","Shift");

  sm_Prompts.put("tab","TAB");

  sm_Prompts.put("u_word","Edit Word");

  sm_Prompts.put("next","KB Next/Done");

  sm_Prompts.put("enter","Enter");

  sm_Prompts.put("space","Space");

  sm_Prompts.put("backspace","Backspace");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.NOT_GRANTED,"  Grants violation detected!| The install is not granted,| contact to vendor");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.TITLES,"Names");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.FREE_CONTEXT,"Exit names context");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.PRECISE,"Precise mode");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.AMBIGIOUS,"Predictive Mode");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.ESCAPE,"Exit 2i Quadkeys");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.COMPLETE,"Complete Word");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.UNKNOWN_WORD_DETECTED,"     Unknown Word!| Tap on the letters to | enter your word");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.REJECT,"Reject Word");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.ADD_WORD,"Insert in dictionary");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.DELETE_WORD,"Remove from dictionary");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.TAB,"Insert tab");


  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.SHIFT,"Shift");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.CAPS_ON,"Caps On");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.ENTER,"Caps On");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.GRANTS_HALT,"Your grants halted| Connect your | servcie provider");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.CAPS_OFF,"Caps Off");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.LETTERS,"Letters Layout");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.SPECIAL,"Special Symbols");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.VISIBLE,"Visualize");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.INVISIBLE,"Invisible Mode");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.ATTACH,"Attach Word");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.CUT,"Cut");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.PASTE,"Paste");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.COPY,"Copy");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.SEL_ALL,"Select All");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.REL_ING,"Relocating 2I keys");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.REL_TE,"Relocate 2i Keys");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.SETTINGS,"Settings ");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.LANGUAGE,"Language");

  // Hashtable.put replaces the earlier value for the same key, so ESCAPE ends as "Exit 2I
  // Quadkeys" and ENTER ends as "Enter", not "Caps On".
  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.ESCAPE, "Exit 2I Quadkeys");

  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.ENTER, "Enter");


  // Empty strings make these lookups return empty text instead of echoing the key.
  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.PREV_MESSAGE,"");


  sm_Prompts.put(UrgentSharedData.UI_MESSAGES_ID.POST_MESSAGE,"");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.ILLEGAL_INSTALL_GO_WEB,"You must sign licence first!| Open Settings and sign lisense| to receive grants");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.NOT_GRANTED,"  Grants violation detected!| This installation is not| authenticated for this device.| Contact your vendor for support");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.GRANTS_WEB_WARNING,"Failed grants confiramtion| Check Web connection| before service will be|halted");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.GRANTS_RECEIVE_FAILURE,"Service has been frozen| because third Web connection failure|Check Web connection!");

  sm_Warnings.put(NewWordAddWorning,"Is to add $ to dictionary?| Tap anywhere outside keys to do.");

  sm_Warnings.put("ON_DELETE_WORD","Hit Space to confirm.Another button to ignore");

  sm_Warnings.put(confirm_delete,"confirm your will | to delete %s from dictionary");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.UNKNOWN_WORD_DETECTED,"The word you are typing | is not in ditionary");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.RESTRICTED_FIELD,"Restricted Field! | 2I cannot serve the filed because| your service provider requirements");

  sm_Warnings.put(UrgentSharedData.UI_MESSAGES_ID.NO_CONNETCTION,"Connection failure!| Cannot connect to Web| for critical operation");

  // Short language codes mapped to display names for decodeLanguage.
  m_International.put("us","US English");

  m_International.put("sp","Espaniol");

  m_International.put("fr","france");

  m_International.put("pr","portugalian");

  m_International.put("ch","chaineese");

  m_International.put("ru","russian");

  m_International.put("sw","swenska");


 }
  /**
   * Section element names; WARNINGS and INTERNATIONAL hold the same text as the literals the
   * constructor uses.
   */
  private static final String TRANSLATION = "translation";

  private static final String PROMPTS = "prompts";

  private static final String WARNINGS = "warnings";

  private static final String INTERNATIONAL = "international";


		Hashtable<String,String> sm_Prompts = new Hashtable<String,String>();

		Hashtable<String,String> sm_Warnings = new Hashtable<String,String>();

		Hashtable<String,String> sm_Translation = new Hashtable<String, String>();

 Hashtable<String,String> m_International = new Hashtable<String,String>();

		Hashtable<String, XmlParseHelper.IXmlParseHandler> m_tableHandlers = new Hashtable<String,XmlParseHelper.IXmlParseHandler>();

		public Hashtable<String, XmlParseHelper.IXmlParseHandler> getPerElementHandlers() {

			return m_tableHandlers;
		}



		/**
		 * Parse handler bound to one section element and one table: it remembers the latest
		 * element name and stores the text found inside the section under that name.
		 */
		private class HandlingTable extends InsertWorkflow implements XmlParseHelper.IXmlParseHandler {

			HandlingTable( Hashtable<String,String> rTable,String sForElement){

				super(rTable);

    m_sForElement = sForElement;


			}

			/**
			 * The element name received here becomes the table key for the text that follows.
			 */
			public XmlParseHelper.IXmlParseHandler ElementReceived(String sName,
                Hashtable<String, String> attributes) {

				m_sElement = sName;

				return null;
			}

    /**
     * Nothing is reset at element end, so m_sElement keeps the last start-element name.
     */
    public boolean endElement(String sName){

     return false;
    }


			public void value(char[] arrValue, int iStart, int iLen) {

				// Text whose current element is the section element itself is skipped. Inside
				// <prompts><shift>Shift</shift></prompts>, "Shift" is stored under "shift", and
				// whitespace after </shift> is dropped by Insert.
				if (!m_sForElement.equals(m_sElement))
     Insert(arrValue,iStart,iLen);

			}

			String m_sForElement = "";
		}

  /**
   * Writes a text chunk into the referenced table under the current element name.
   */
  private class InsertWorkflow {

   InsertWorkflow(Hashtable<String,String> table){
    m_refTabelWords = table;
   }

   /**
    * Example: "  Hello" with iStart 0 and iLen 7 skips two spaces, so i is 2; 2 < 5 holds and
    * "Hello" is stored. "  ab" gives i 2, and 2 < 2 fails, so nothing is stored. All-whitespace
    * text leaves i at the end and is dropped.
    */
   void Insert(char[] arrValue, int iStart, int iLen){

    int i = iStart;

    // skip leading characters that are neither digits nor letters
    for (i = iStart; i < iStart+iLen; i++) {

     char c = arrValue[i];

     if (!Character.isDigit(c) && !Character.isLetter(c)) continue;

     break;
    }

    if (i < iStart + iLen - 2) {

     // Keeps the chunk from the first letter or digit to its end, so trailing characters stay.
     String sVal = new String(arrValue, i, iStart + iLen - i);

     // Replaces any default with the same key; a null m_sElement (no element seen yet) makes
     // Hashtable.put throw NullPointerException.
     m_refTabelWords.put(m_sElement, sVal);
    }


   }
   String m_sElement ;

   Hashtable<String,String> m_refTabelWords;

  }


	}
}
