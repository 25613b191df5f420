/*
 * Contracts and a base class for handling parsed XML messages. XMLElement is a tree of named
 * children with values and attributes. A TemplateMessageHandler declares its parameter names,
 * matches them against an element's children or against streamed parse callbacks, fills m_Values,
 * and runs the subclass, which leaves its reply in m_Res. IParametricMessages registers handlers
 * by key and looks them up again.
 */
package RalveNex.com;

import java.util.HashMap;

public class XMLMessage {
	public abstract static class TemplateMessageHandler implements IParametricMessage {
		public TemplateMessageHandler(){m_Parameters = new String[0];	m_Values = new String[0];};
		/**
		 * m_Values is sized to the parameter list, so the two arrays stay index-aligned.
		 */
		public TemplateMessageHandler(String Params[]) {m_Parameters=Params; m_Values = new String[m_Parameters.length];}
		protected byte[] m_Res;
		public byte[] result() {return m_Res;}
		protected String[] m_Parameters;
		protected String[] m_Values;
		public byte[] OnMessage(XMLElement _el) {
			int iLen = m_Parameters.length;
			// m_Res is cleared first, so a result from an earlier message is never returned.
			m_Res = null;
			for(int iL = 0; iL < iLen; iL++)
			{
				// Children are looked up by exact name. The first missing parameter returns an
				// error and run is never called; for example, with parameters {"id","text"} and
				// only "id" present, the reply names "text".
				XMLElement e =  _el.m_Tree.get(m_Parameters[iL]);
				if(e == null)
				{
					String sArr = "<protocol_error><parameter_missing>"+m_Parameters[iL]+"</parameter_missing></protocol_error>";
					return sArr.getBytes();
				}
				else m_Values[iL] = e.sValue;
			}
			// The subclass's run is expected to leave the reply in m_Res.
			run();
			return m_Res;
		}
		/**
		 * A clone is returned, so callers cannot change the handler's parameter list.
		 */
		public String[] expectedParamters() {	return m_Parameters.clone();}

		public void onParameterParse(String sName, String sValue) {

			int iLen = m_Parameters.length;
			boolean bRes = false;
			for(int i = 0; i< iLen && !bRes; ++i)
			{
				if(m_Parameters[i].equals(sName))
				{
					m_Values[i] = sValue;
					// A parameter is counted only when it differs from the previous match, so the
					// sequence a, a, b counts 2.
					if(m_iLastIndex != i) m_iCount++;
					m_iLastIndex  = i;
					bRes = true;
				}
			}
		}

		int m_iLastIndex = -1;
		/**
		 * The name is matched ignoring case here, unlike onParameterParse. The result is null for
		 * an undeclared name or a value not yet set.
		 */
		public String param(String sName) {
			String sRes = null;
			int iLen = m_Parameters.length;

			for(int i = 0; i < iLen; ++i)
			{
				if(m_Parameters[i].equalsIgnoreCase(sName))
				{
					sRes = m_Values[i];		
					break;
				}
			}
			return sRes;
		}

		protected int m_iCount = 0;
		public void onParserStart() {
			// Must be called before each streamed parse, or counts from the previous message carry
			// over into isComplete.
			m_iCount = 0;
			m_iLastIndex  = -1;
		}

		public boolean isComplete() {return m_iCount == m_Parameters.length;}

	}
	public interface IParametricMessages {void RegisterMessageHandler(String key, IParametricMessage _oHandler);
	XMLMessage.IParametricMessage queryHandler(String sKeyName);};

	public interface IMessage
	{
		byte[] OnMessage(XMLMessage.XMLElement _el);
	}
	public interface IParametricMessage	extends IMessage, Runnable	{
		public boolean isComplete();
		public void onParserStart();
		public void onParameterParse(String sName, String sValue);
		public String param(String sName);
		public byte[] result();
		String[] expectedParamters(); 
	}


	public static class XMLElement 	{
		public XMLElement(String saName, String saValue){	sName=saName;	sValue=saValue;	}
		public XMLElement(){	}
		public String sName;
		public String sValue;
		/**
		 * Children are keyed by name, so an element holds at most one child per name.
		 */
		public java.util.HashMap<String, XMLElement> m_Tree = new java.util.HashMap< String, XMLElement>();
		public HashMap<String, String> m_Attributes = new HashMap<String, String>();;
	}
}
