/*
 * Base for messages sent as broadcasts. toIntent sets the action from id(), records the id and the
 * concrete class name as extras, and then lets WriteTo add fields. fromIntent reverses this: it
 * loads the named class, builds it with its no-argument constructor and calls UpdateFrom.
 */
package InputMethod.api.thirdparty.ipc;

import android.content.Intent;

import com.si.sk.ime.server.CLog;

import java.lang.reflect.Constructor;

public abstract class IntentMapImp implements IntentMap {
	
	public abstract IntentMapImp content();
	public abstract String id();
	
	/**
	 * Runs during construction, before subclass fields are set, so id() overrides must not rely on
	 * instance fields.
	 */
	String m_sID =id();
	
	public Intent toIntent(){
		Intent intent = new Intent();
		
		intent.setAction(m_sID);
		
		CLog.d("debug.intent_map","toIntent Action=" + m_sID);
		
		intent.putExtra("ID",m_sID );
		intent.putExtra("class=", getClass().getName());
		
		this.WriteTo(intent);
		return intent;
	}
	
	
	public static Object fromIntent(Intent it) throws Exception{
		
		String sClass = it.getExtras().getString("class=");
		
		IntentMap map = null;
		
		if ( sClass != null){
			
				Class c= Class.forName(sClass, false, IntentMapImp.class.getClassLoader()).asSubclass(IntentMap.class);
				Constructor ctor = ReflectUtilities.getDefaultConstructor(c);
				map =(IntentMap) (ctor.newInstance());
				map.UpdateFrom(it);
		}
		return map;
	}
}
