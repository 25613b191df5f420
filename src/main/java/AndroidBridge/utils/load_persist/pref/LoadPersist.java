/*
 * Declares the contracts of a preference store: a container maps key objects to persistable parts
 * and, on Load or Persist, hands each part a typed getter/setter facade whose keys join a class
 * and a name.
 */
package AndroidBridge.utils.load_persist.pref;

import android.content.Context;

public abstract class LoadPersist {
  /**
   * Plain Object instances match only themselves in equals and hashCode, so each token can act as
   * a distinct key for AddPersistable and getInterface.
   */
  public final static Object PERSISTED_VOICE = new Object();
  public final static Object PERSISTED_GESTURE_SETTINGS = new Object();
  public static final Object PERSISTED_MOTION_CONTROL_SETTINGS = new Object();
  public interface ILoadPersitsUtilities {
    boolean getBool(Class c,String sName);
    boolean getBool(Class c,String sName, boolean bDef);
    public void setBool(Class c,String sName, boolean b);

    long getLong(Class c,String sName, long lDef);
    public void setLong(Class c,String sName, long l);

    String getString(Class c,String sName, String sDef);
    public void setString(Class c,String sName, String sVal);

    float getFloat(Class c, String sName, float fDef);
    void setFloat(Class c, String sName, float f);

  }
  public interface IPersistable {
    void Load(ILoadPersitsUtilities LoadPersist);
    void Persist(ILoadPersitsUtilities LoadPersist) ;
    Object instance();
  }
  
  public static interface ILoadPersistContainer {

    ILoadPersistContainer Init(Context ctxt);

    void Load();

    void Persist();

    ILoadPersitsUtilities getDatabase();

    void AddPersistable(Object staticMethodLoad, IPersistable object);

    IPersistable getInterface(Object staticMethodLoad);

  }
}
