package InputMethod.api.thirdparty.com;

import android.content.Context;

import com.si.sk.ime.server.C3rdPartyLoadPersistImp;
import com.si.sk.ime.server.CLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sk.tools.connect.IAggregateInterface;
import sk.tools.connect.IUnknown;
import sk.tools.connect.IUnknownImplementer;

public class imeGates extends IUnknownImplementer implements ISkIMEBus<Context>, IThirdPartyConnectionPoint<Context> {
  /**
   * This class contains leaf objects to communicate with other inputMethods;
   * objects from system, fdl + controller access to transported data.
   * IUnknownImplementer->could also be implemented elsewhere
   */
  protected Context m_Context;
  /** Objects aggregated into the bus, by the class they answer for. */
  protected Map<Class, IUnknown> m_mapAggregated = new LinkedHashMap<Class, IUnknown>();
  /** Load events of the subscribed classes, in order of subscription. */
  protected Map<Class, ISkThirdPartyEvent<Context>> m_mapLoadEvents = new LinkedHashMap<Class, ISkThirdPartyEvent<Context>>();
  /** Data change events by the owner class whose shared data they follow. */
  protected Map<Class, List<IThirdPartyDataChangeEvent>> m_mapDataChange = new HashMap<Class, List<IThirdPartyDataChangeEvent>>();
  /** Shared data, keyed by owner class and slot name. */
  protected Map<String, Object> m_mapSharedData = new HashMap<String, Object>();

  public imeGates(Context ctx) {
    m_Context = ctx;
  }

  protected @Override Object queryInterface_Int(Class klass) {
    // The exact runtime class, the bus's own interfaces, then what was aggregated for that class.
    if (klass.equals(this.getClass()) || klass.equals(ISkIMEBus.class) || klass.equals(IThirdPartyConnectionPoint.class)
        || klass.equals(IAggregateInterface.class) || klass.equals(IUnknown.class))
      return this;
    IUnknown aggregated = m_mapAggregated.get(klass);
    if (aggregated != null)
      return aggregated.queryInterface(klass);
    return null;
  }

  /** A later object aggregated for the same class replaces the earlier one. */
  @Override
  public void Aggregate(IUnknown aggregated, Class asClass) {
    m_mapAggregated.put(asClass, aggregated);
    CLog.d("debug.bus", "imeGates.Aggregate " + asClass.getName());
  }

  /** A class subscribes once; subscribing again replaces its handler. */
  @Override
  public void SubscribeClassLoadEvents(Class forClass, Class[] addingComponents, ISkThirdPartyEvent<Context> implementation) {
    m_mapLoadEvents.put(forClass, implementation);
  }

  @Override
  public boolean SubscribeClassDataChange(Class Object, Class forClass, IThirdPartyDataChangeEvent implementation) {
    List<IThirdPartyDataChangeEvent> list = m_mapDataChange.get(forClass);
    if (list == null)
      m_mapDataChange.put(forClass, list = new ArrayList<IThirdPartyDataChangeEvent>());
    list.add(implementation);
    return true;
  }

  String formSlot(Class owner, String memorySlotName) {
    return owner.getName() + "/" + memorySlotName;
  }

  /** Those that follow the owner's data hear of the new value. */
  @Override
  public void SetSharedData(Class requester, Class owner, Object objectToSave, String memorySlotName) {
    m_mapSharedData.put(formSlot(owner, memorySlotName), objectToSave);
    List<IThirdPartyDataChangeEvent> list = m_mapDataChange.get(owner);
    if (list != null)
      for (IThirdPartyDataChangeEvent event : list)
        event.onDataChanged(owner, memorySlotName, objectToSave);
  }

  @Override
  public Object getSharedData(Class requester, Class owner, String memorySlotName) {
    return m_mapSharedData.get(formSlot(owner, memorySlotName));
  }

  @Override
  public ILoadPersistThirdParty getDataDomain(Class owner) {
    return new C3rdPartyLoadPersistImp(owner);
  }

  /** An entry is null for a class the bus does not answer as an IUnknown. */
  @Override
  public IUnknown[] queryClasses(Class from_requester, Class[] listOfClasses) {
    IUnknown[] arr = new IUnknown[listOfClasses.length];
    for (int i = 0; i < listOfClasses.length; i++) {
      Object o = queryInterface(listOfClasses[i]);
      arr[i] = o instanceof IUnknown ? (IUnknown) o : null;
    }
    return arr;
  }

  @Override
  public Context getContext() {
    return m_Context;
  }

  /** Hands the bus to a plug-in, which subscribes to its events and aggregates itself. */
  public void Connect(IThirdPartyEndHandShake plugin) {
    plugin.HandShake(this);
  }

  /** The system is loaded: each subscribed class gets the bus's context. */
  public void SystemLoaded() {
    for (ISkThirdPartyEvent<Context> event : new ArrayList<ISkThirdPartyEvent<Context>>(m_mapLoadEvents.values()))
      event.onSystemLoaded(m_Context);
  }

  public void Unload() {
    for (ISkThirdPartyEvent<Context> event : new ArrayList<ISkThirdPartyEvent<Context>>(m_mapLoadEvents.values()))
      event.onUnload();
  }

}
