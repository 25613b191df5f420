/*
 * Registers persistable parts under key objects and drives them in bulk: Load asks each to read
 * through the shared LoadPersistImp, and Persist asks each to write, then commits. Iteration order
 * over the Hashtable is unspecified, so parts must not depend on one another's order.
 */
package AndroidBridge.utils.load_persist.pref;

import AndroidBridge.utils.load_persist.pref.LoadPersist.ILoadPersistContainer;
import AndroidBridge.utils.load_persist.pref.LoadPersist.ILoadPersitsUtilities;
import AndroidBridge.utils.load_persist.pref.LoadPersist.IPersistable;

import android.content.Context;

import java.util.Hashtable;
import java.util.Iterator;

public class LoadPersistContainer implements
																ILoadPersistContainer {
	/**
	 * Static, so every container shares one backing file, and Init on any instance rebinds it for
	 * all of them.
	 */
	static LoadPersistImp sm_LoadPersist = new LoadPersistImp();
	Hashtable<Object, IPersistable> m_LoadPersistObjects = new Hashtable<Object, IPersistable>();

	public ILoadPersistContainer Init(Context ctxt) {
		// Mode 0 is Context.MODE_PRIVATE.
		sm_LoadPersist.m_LoadPersist = ctxt.getSharedPreferences(
																				"input_method.common", 0);
		return this;
	}

	public void Load() {
		Iterator<IPersistable> loadIterator = m_LoadPersistObjects.values()
																															.iterator();
		while (loadIterator.hasNext()) {
			IPersistable object = loadIterator.next();
			object.Load(getDatabase());
		}
	}

	public void Persist() {
		Iterator<IPersistable> persistIterator = m_LoadPersistObjects.values()
																																 .iterator();
		while (persistIterator.hasNext()) {
			IPersistable object = persistIterator.next();
			object.Persist(getDatabase());
		}

		sm_LoadPersist.m_LoadPersist.edit().commit();
	}

	public ILoadPersitsUtilities getDatabase() {
		// Lazy binding lets Load or Persist run before Init, provided AppContextHolder was
		// initialized first.
		if (sm_LoadPersist.m_LoadPersist == null) {
			Init(AppContextHolder.get());
		}
		return sm_LoadPersist;
	}

	/**
	 * A second part under an equal key replaces the first.
	 */
	public void AddPersistable(Object staticMethodLoad, IPersistable object) {
		m_LoadPersistObjects.put(staticMethodLoad, object);
	}

	public IPersistable getInterface(Object staticMethodLoad) {
		IPersistable object = m_LoadPersistObjects.get(staticMethodLoad);
		return object;
	}
}
