package RalveNex.com;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import CyleVel.com.CoreFacade;
import CyleVel.com.WordProcessingResult;

/** The reply formed from the core's recent result when no word is in progress. */
public class ResultTest {

	static String reply(WordProcessingResult.Result res, String sWord) throws Exception {
		final WordProcessingResult rs = new WordProcessingResult() {};
		rs.resCurrent = res;
		rs.sWord = sWord;
		CoreFacade.ICoreObjectGate gate = (CoreFacade.ICoreObjectGate) Proxy.newProxyInstance(ResultTest.class.getClassLoader(),
				new Class[] { CoreFacade.ICoreObjectGate.class }, (proxy, m, args) -> m.getName().equals("get_State") ? "Idle" : rs);
		return Result.FormResult("", gate);
	}

	@Test
	public void specialSymbolAndTabulation() throws Exception {
		assertEquals("<special><![CDATA[$]]></special>", reply(WordProcessingResult.Result.SpecialSymbol, "$"));
		assertEquals("<ext_tab><![CDATA[\t]]></ext_tab>", reply(WordProcessingResult.Result.Tabulation, "\t"));
	}
}
