/*
 * Routes incoming broadcasts to IBroadcastAcceptor objects by intent action. The constructor maps
 * each acceptor's action to that acceptor and adds every action to one filter. It then registers a
 * single Receiver at once, which hands each intent to the acceptor stored for its action. Send
 * broadcasts a message's toIntent() result, and Revoke unregisters the receiver and clears the
 * table.
 */
package InputMethod.api.thirdparty.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.si.sk.ime.server.CLog;

import java.util.Hashtable;

public abstract class BroadcastClient {
	


class Receiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			String sAction = intent.getAction();
			// An action with no acceptor yields null here; the resulting exception is caught and
			// only logged.
			m_tableAcceptors.get(sAction).accept(intent);
		}catch(Exception e){
			CLog.d("debug.exception", "555 Message = "+e.getMessage());
		}
	}
	}

	Context m_ctx;
	Hashtable<String, IBroadcastAcceptor> m_tableAcceptors = new Hashtable<String, IBroadcastAcceptor>();
	int m_nAcceptors;
	
	public BroadcastClient(Context ctx, IBroadcastAcceptor acceptors[]){
		
		m_ctx = ctx;
		// create intent filter
		IntentFilter filter = new IntentFilter();
		m_nAcceptors = acceptors.length;
		// init acceptors
		
		for (int i=0;i<m_nAcceptors;i++){
			
			IBroadcastAcceptor ICurrent = acceptors[i];
			String sAction = ICurrent.getAcceptedAction();
			
			m_tableAcceptors.put(acceptors[i].getAcceptedAction(), acceptors[i]);
			
			filter.addAction(sAction);
		}
		
		ctx.registerReceiver(m_Receiver = new Receiver(), filter);
	}
	BroadcastReceiver m_Receiver;
	
	void Send(IntentMapImp imi){
			m_ctx.sendBroadcast(imi.toIntent());
		}
	
	public void Revoke(){
		m_ctx.unregisterReceiver(m_Receiver);
		m_tableAcceptors.clear();
	}
}
