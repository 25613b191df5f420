/*
 * Keeps a map from service role to broadcast action and carries it inside an Intent's extras.
 * WriteTo stores each action under "expected."+role and a ";"-joined list of the roles under
 * "expected.list". UpdateFrom reads that list and merges each named extra into the map without
 * clearing it. Init fills the map from the acceptors' role() and getAcceptedAction().
 */
package InputMethod.api.thirdparty.ipc;

import android.content.Intent;
import android.os.Bundle;

import com.si.sk.ime.server.CLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExpectedServices implements IntentMap {


	public ExpectedServices (){}
	
	public ExpectedServices(IntentMapImp master, IBroadcastAcceptor acceptors[] ){
		Init(acceptors);
	}
	
	
	HashMap<String,String> m_Services = new HashMap<String,String>();
	public HashMap<String,String> getExpectedServices(){
		// Returns a shallow clone, so edits to the result leave m_Services unchanged.
		return (HashMap<String, String>) m_Services.clone();
	}
	
	public void Init(IBroadcastAcceptor acceptors[]){
			for (int i=0;i<acceptors.length;i++){
				m_Services.put(acceptors[i].role(), acceptors[i].getAcceptedAction());
			}
	}
	
	@Override
	public void UpdateFrom(Intent it) throws Exception {
		try{
			String sList =it.getExtras().getString("expected.list");
			CLog.d("debug.intent_map","ExpectedServices.UpdateFrom:expected list ="+sList );
			// A list "a;;b" splits into "a", "" and "b"; the empty piece is skipped below, so only
			// expected.a and expected.b are read.
			String arrExpected[] = sList.split("\\;");
			Bundle b = it.getExtras();
			for (int i=0;i<arrExpected.length;i++){
				if (arrExpected[i].length()!=0){
					String sKey = "expected."+arrExpected[i];
					CLog.d("debug.intent_map", "key ="+ sKey);
					String sEndPoint = b.getString(sKey);
					CLog.d("debug.intent_map", "val ="+ sEndPoint);
					m_Services.put(arrExpected[i], sEndPoint);
				}
			}
		}catch(Exception e){
			// Any failure, such as a missing list, is logged and not rethrown; entries already
			// merged stay in the map.
			CLog.d("debug.exception", "556 Message = "+e.getMessage());
		}
	}
	@Override
	public void WriteTo(Intent i) {
		String res = "";
		Iterator<Map.Entry<String, String>> it = m_Services.entrySet().iterator();
		String sDelim = ";";
		boolean addDelim = false;
		while (it.hasNext()){
			Map.Entry<String,String> next = it.next();
			if (addDelim)
				res+=sDelim;
			String s =next.getKey(); 
			res += s;
			i.putExtra("expected." +s , next.getValue());
			addDelim = true;
		}
		CLog.d("debug.intent_map", "ExpectedServices.WriteTo:expected list ="+ res);
		
		i.putExtra("expected.list", res);
	}
}
