/*
 * Maps class-scoped names onto keys of one SharedPreferences object: getters return the caller's
 * default for absent keys, and each setter writes one value and commits synchronously.
 * m_LoadPersist must be bound before any call, as LoadPersistContainer.Init does.
 */
package AndroidBridge.utils.load_persist.pref;

import AndroidBridge.utils.load_persist.pref.LoadPersist.ILoadPersitsUtilities;

import CyleVel.com.CoreFacade;

import android.content.SharedPreferences;

import com.si.sk.ime.server.CLog;

public class LoadPersistImp implements ILoadPersitsUtilities {
  /**
   * For class a.B and id "size" the key is "a.B_val_size"; getCanonicalName returns null for
   * anonymous and local classes, which String.format prints as "null".
   */
  static String Name(Class c, String id) {
    String sName = String.format("%s_val_%s", c.getCanonicalName(), id);
    return sName;
  }
  public SharedPreferences m_LoadPersist;
  public boolean getBool(Class c, String sName) {
    return m_LoadPersist.getBoolean(Name(c, sName), false);
  }
  public boolean getBool(Class c, String sName, boolean bDef) {
    return m_LoadPersist.getBoolean(Name(c, sName), bDef);
  }
  public void setBool(Class c, String sName, boolean b) {
    // Only setBool catches exceptions; with logging on, the message goes to two tags, and the
    // caller sees no error either way.
    try {
      m_LoadPersist.edit().putBoolean(Name(c, sName), b).commit();
    } catch (Exception e) {
      if (CoreFacade.DEBUG_PRINT.USE_LOG) {
        CLog.d("debug.exception","436 Message = " + e.getMessage());
      }
      if (CoreFacade.DEBUG_PRINT.USE_LOG) {
        CLog.d("load_presist", e.getMessage());
      }
    }
  }

  public long getLong(Class c, String sName, long lDef) {
    return m_LoadPersist.getLong(Name(c, sName), lDef);
  }
  public void setLong(Class c, String sName, long l) {
    m_LoadPersist.edit().putLong(Name(c, sName), l).commit();
  }

  public String getString(Class c, String sName, String sDef) {
    return m_LoadPersist.getString(Name(c, sName), sDef);
  }
  public void setString(Class c, String sName, String sVal) {
    m_LoadPersist.edit().putString(Name(c, sName), sVal).commit();
  }
  public float getFloat(Class c, String sName, float fDef) {
    return m_LoadPersist.getFloat(Name(c, sName), fDef);
  }

  public void setFloat(Class c, String sName, float f) {
    m_LoadPersist.edit().putFloat(Name(c, sName), f).commit();
  }

}
