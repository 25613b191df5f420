package RalveNex.com;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

/**
 * The Class Result.
 */
public class Result {
	
	/**
	 * Form result.
	 *
	 * @param sReply the s reply
	 * @param oGate the o object gate
	 * @return the string
	 * @throws CoreFacade.UnknownProcessingException the exception
	 */
	static String FormResult(String sReply, CoreFacade.ICoreObjectGate oGate) throws CoreFacade.UnknownProcessingException
	{

		String sState = oGate.get_State().toLowerCase();
		String sResult = null;
		WordProcessingResult rs = oGate.grabRecentResult();
		// If the calculation is pending then we should attach
		//  the status of the process to the response
		// In case if process is stopped (completes) we should let
		//  engine compute in normal way and issue result 
		if(sState.contains("progress"))
		{
			CoreFacade.IWordProcessingCB IWP = oGate.getWordProcessingCB();
			Boolean b = IWP.get_LastResult(2);
			String sWord = IWP.get_Word(2);
			String[] arrCandidates = IWP.get_CandidatesList(2);

			sResult = "<word_progress>";			
			sResult += "<found>" + b.toString() + "</found>";
			sResult += "<wrd><![CDATA[" + sWord + "]]></wrd>";
			sResult += "<index>" + Integer.toString(IWP.get_indexInWord(2)) + "</index>";

			if(arrCandidates != null) if(arrCandidates.length > 0)
				{
					sResult += "<list><![CDATA[";
					int iL = arrCandidates.length;
					for(int i = 0; i < iL; i++)
					{
						if(i > 0) 
						{
							sResult += "|";
						}
						sResult += arrCandidates[i];
					}
					sResult += "]]></list>";

					sResult += "<res><![CDATA[" + rs.resCurrent.toString() + "]]></res>";
				}

			sResult += "</word_progress>";
			sReply += sResult;
			sResult = sReply;
		}  
		//
		// If the simple event (like word) is processed
		//  formulate the standard result
		//
		if(sResult == null)
		{
			if(rs.resCurrent == WordProcessingResult.Result.SpecialSymbol)
				sResult = "<special><![CDATA["+ rs.sWord +"]]></special>";
			if(rs.resCurrent == WordProcessingResult.Result.Tabulation)
				sResult = "<ext_tab><![CDATA["+ rs.sWord +"]]></ext_tab>";
		}
		return sResult;		
	}

}
