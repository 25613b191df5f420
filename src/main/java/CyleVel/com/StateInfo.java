package CyleVel.com;

/**
 * The state the engine reports through its gate (get_State, get_Intent): the state words, such
 * as "mode" while a symbol layer other than the letters is on or "progress" while a word is
 * being processed, and the intent of the current layer.
 */
abstract class StateInfo
{
	String m_sState = "";
	String m_sIntent = "";

	void setState(String sState, String sIntent)
	{
		m_sState = sState;
		m_sIntent = sIntent;
	}

	String getState()
	{
		return m_sState;
	}

	String getIntent()
	{
		return m_sIntent;
	}
}
