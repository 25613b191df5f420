/*
 * Base for messages that carry their own fields plus an ExpectedServices map in the same Intent.
 * Both directions run the subclass hook first and then the expected-services part, so their extra
 * keys must not clash.
 */
package InputMethod.api.thirdparty.ipc;

import android.content.Intent;

public abstract class IntentMapExpectsServices extends IntentMapImp {

	ExpectedServices m_Expected = new ExpectedServices();
	
	public abstract void UpdateOwnContent(Intent it);
	public abstract void WriteOwnContent(Intent i);
	protected IntentMapExpectsServices(){
		
	}
	
	
	public ExpectedServices getExpectedServices(){
		return m_Expected;
	}
	
	public void setExpectedServices(ExpectedServices es){
		this.m_Expected = es;
	}
	
	@Override
	public void UpdateFrom(Intent it) throws Exception {
		UpdateOwnContent(it);
		m_Expected.UpdateFrom(it);
	}
	
	@Override
	public void WriteTo(Intent i) {
			WriteOwnContent(i);
			m_Expected.WriteTo(i);
	}
	
}
