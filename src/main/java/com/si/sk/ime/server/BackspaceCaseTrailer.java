/*
 * Keeps a word's length and the word minus its last character, then regrows that prefix one
 * character at a time from another string; isValid accepts only strings of the original length.
 */
package com.si.sk.ime.server;

public class BackspaceCaseTrailer extends CaseTrailer 
{

	static final int BACKSPACE_CASE_TRAILER = 1;
	int m_length = 0;
	
	public BackspaceCaseTrailer(String strWord)
	{
		m_length = strWord.length();
		if(strWord.length() > 0 )
		{
			m_strWordToCut = strWord.substring(0, strWord.length()-1);
		}
	}

	@Override
	int getType() 
	{
		return BACKSPACE_CASE_TRAILER;
	}
	
	/**
	 * Field initializers run before the constructor body, so this empty default survives only when
	 * the constructor got an empty word.
	 */
	String m_strWordToCut = "";
	String getWord()
	{
		return m_strWordToCut;
	}
	
	String getCompositWord(String strMonkey)
	{
		try
		{
			// Takes the character of strMonkey just past the current prefix: "cat" cut to "ca",
			// with strMonkey "cart", gives "car", which is stored for the next call. An index past
			// the end invalidates the trailer and returns "".
			String strResult = m_strWordToCut + strMonkey.charAt(m_strWordToCut.length());
			m_strWordToCut = strResult;
			return strResult;
		}
		catch(Exception e)
		{
			invalidate();
		}
		return "";
	}
	@Override
	boolean isValid( Object oSomething)
	{
		return ((String)oSomething).length() == m_length;
	}
}
