/*
 * Keeps a process-wide static registry that turns managed classes into reflective descriptions,
 * creates singleton and other instances of them, and wires their annotated fields and methods
 * together. Classes enter through addManagedClasses or addReflectedClass; annotated interfaces
 * become service or event proxies, and initModel then sets up the main-thread synchronizer and
 * eagerly creates classes marked urgent. getObjectInstanceSingleton creates each singleton on
 * first request and runs a fixed series of wiring passes over it: proxies, shared properties,
 * named calls, worker injection, message and stream handlers, and state description. Each pass is
 * guarded by its own bit flag on the object, so repeated passes skip work already done. Singleton
 * builds are tracked in an ordered map so that @Initial methods run when a build closes, including
 * builds nested inside other builds. Temporary singletons record what they registered in a
 * TempObjectInfo, so revokeTempObject can undo it.
 */
package utils.reflected;

import bridalia.com.ThreadPooling;

import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigModel {
    static final boolean DEBUG = false;
    /**
     * Optional logger; each use below is guarded by a null check, so logging is skipped while it
     * is unset.
     */
    static ILog sm_log;

    /**
     * Read by checkForSyncronization, which copies the current value into actions marked
     * Synchronized, so handlers wired before initModel sets this receive whatever it held at that
     * moment.
     */
    static ISynchronize m_Synchronizer = null;
    /**
     * One ReflectedClass per managed class or interface, created once by addReflectedClass;
     * lookups that need a managed class throw "not managed class" or ConfigContractViolation when
     * the class is absent.
     */
    static HashMap<Class, ReflectedClass> m_mapClasses = new HashMap<>();
    /**
     * Interfaces annotated ModelEvent, mapped to the EventProxy that fans calls out to registered
     * listeners.
     */
    static HashMap<Class, EventProxy> m_mapModelEvents = new HashMap<>();
    /**
     * Singleton wrappers keyed by class; a wrapper may remain after its instance reference is
     * cleared, in which case getObjectInstanceSingleton renews it instead of replacing it.
     */
    static HashMap<Class, ReflectedObject> m_mapSingletones = new HashMap<>();
    static HashMap<String, Object> m_mapProperties = new HashMap<>();
    /**
     * Objects keyed by their exact runtime class; a second object of the same class replaces the
     * first.
     */
    static HashMap<Class, Object> m_mapTypes = new HashMap<>();
    /**
     * Worker role id to instance reference, filled by InjectableClerk classes, by lazy resolution
     * in tryInjectWorker, and by connectExternalMessaging.
     */
    static Map<String, Reference> m_mapWorkerRole = new HashMap<>();
    /**
     * Role id to the class that serves it, consulted only when a role has no instance yet.
     */
    static HashMap<String, Class> m_mapClassByRole = new HashMap<>();
    /**
     * Sharing id to one DynamicPropertyProxy per consuming class; providers update every proxy
     * stored under their id.
     */
    static HashMap<String, Map<Class, DynamicPropertyProxy>> m_mapSharedProps = new HashMap<>();
    /**
     * Call id to one DynamicActionProxy per consuming class; tryActionImplementer points every
     * stored proxy at the new implementer.
     */
    static HashMap<String, Map<Class, DynamicActionProxy>> m_mapSystemActions = new HashMap<>();
    static HashMap<Class, Map<Class, List<ReflectedClass>>> m_mapNestedClasssesInfo = new HashMap<>();
    static HashMap<Class, ReflectedClass> m_mapNestedClassses = new HashMap<>();
    static HashMap<String, Map<Class, HandleCall>> m_mapConnectionPoints = new HashMap<>();
    /**
     * Call id to the class that implements it; tryActionRef creates that class's singleton when
     * the call has no implementer yet.
     */
    static HashMap<String, Class> m_mapActionClasses = new HashMap<>();
    static HashMap<Class, List<ReflectedClass>> m_mapAnnotatedClasses = new HashMap<>();
    /**
     * Service proxies keyed by their interface; m_mapModelServicesByName holds the same proxies
     * under their non-empty annotation names.
     */
    static HashMap<Class, ServiceProxy> m_mapModelServices = new HashMap<>();
    static Map<String, ServiceProxy> m_mapModelServicesByName = new HashMap<>();
    static HashMap<String, Reflected.DynamicAction> m_mapRawDynamicActions = new HashMap<>();
    /**
     * The most recently registered provider property for each sharing id, used when a consumer
     * connects after its provider.
     */
    static HashMap<String, Reflected.DynamicProperty> m_mapRawDynamicProperty = new HashMap<>();
    /**
     * Worker-injected properties waiting for a role that had no instance when they were wired;
     * tryInjectableClerks fills them when a class registers that role.
     */
    static HashMap<String, List<Reflected.DynamicProperty>> m_mapInjectingProperty = new HashMap<>();
    /**
     * Revocation bookkeeping per class, reused on each re-creation of the same singleton.
     */
    static HashMap<Class, TempObjectInfo> m_mapObjectRevokeInfo = new HashMap<>();
    /**
     * Handlers keyed by message name, by parameter class, and by stream target; all three maps are
     * handed to the IHandleObjectRequest proxy in connectExternalMessaging.
     */
    static HashMap<String, Reflected.DynamicAction> m_mapNamedActionHandlers = new HashMap<>();
    static HashMap<Class, Reflected.DynamicAction> m_mapClassActionHandlers = new HashMap<>();
    static HashMap<String, Reflected.DynamicAction> m_mapStreamArrivalActionHandlers = new HashMap<>();
    /**
     * Monitor held while singletons are created or replaced, while properties and objects are
     * added, and during the first part of revocation; Java monitors are reentrant, so recursive
     * singleton creation on the same thread does not block.
     */
    static Object m_sync = new Object();
    /**
     * Each update is applied to every object before its wiring passes run.
     */
    static LinkedList<IAdditionalUpdate> m_listAdditionalUpdates = new LinkedList<>();
    /**
     * The build whose initializers are running; it is non-null only inside the initializer section
     * of closeSingletoneBuild, which is when reinitAfter has an effect.
     */
    static ObjectInBuild sm_inBuild = null;
    /**
     * Insertion order matters: the last entry is the most recently registered build that is still
     * open.
     */
    static Map<Class, ObjectInBuild> sm_mapBuilding = new LinkedHashMap<>();
    static State m_State = new State();
    static Controller m_controllerMain = new Controller();

    /**
     * The first registration for a type wins; registering the same type again while it is still
     * building keeps the original entry and its post-init list.
     */
    static void registerSingletoneInBuild(ReflectedObject ro) {
        if (!sm_mapBuilding.containsKey(ro.getReflectedType())) {
            ObjectInBuild inBuild = new ObjectInBuild();
            inBuild.m_ro = ro;
            sm_mapBuilding.put(ro.getReflectedType(), inBuild);
        }
    }

    /**
     * Runs a build's initializers only when its type is the most recently registered open build.
     * Example: building A registers A; A's wiring creates B, which registers B; closing B finds B
     * last, runs B's initializers and removes B; closing A then finds A last and runs A's. A close
     * that arrives while a later build is still open does nothing and leaves the entry in place.
     */
    static void closeSingletoneBuild(ReflectedObject ro) {
        if (sm_mapBuilding.containsKey(ro.getReflectedType())) {
            Set<Map.Entry<Class, ObjectInBuild>> set = sm_mapBuilding.entrySet();
            // The map is non-empty here because containsKey succeeded, so the loop always replaces
            // this initial value with the last key in insertion order.
            Class clLast = Integer.class;
            for (Map.Entry<Class, ObjectInBuild> entry : set) {
                clLast = entry.getKey();
            }
            // only the outermost build (last registered) runs the initializers
            if (clLast.equals(ro.getReflectedType())) {
                // Published so that reinitAfter, called from inside an @Initial method, can queue
                // this object to be initialized again after another build closes.
                sm_inBuild = sm_mapBuilding.get(clLast);
                try {
                    // An initializer failure is printed and does not stop the post-init objects
                    // queued for this build.
                    tryInit(sm_inBuild.m_ro);
                } catch (ReflectedClass.CallExceptionWrapper e) {
                    e.printStackTrace();
                }
                // Iterates over a copy, so objects queued while these initializers run are added
                // to the original list and are not run in this pass.
                for (ReflectedObject roPost : new LinkedList<>(sm_inBuild.m_listPostInit)) {
                    try {
                        // Failures of queued re-initializations are dropped without output.
                        tryInit(roPost);
                    } catch (Exception ex) {
                    }
                }

                // Clearing the current build makes reinitAfter a no-op again, and removing the
                // entry lets the enclosing build become the last one so its own close can run.
                sm_inBuild = null;
                sm_mapBuilding.remove(clLast);
            }
        }
    }

    /**
     * Property key under which a Class implementing ISynchronize can be stored; initModel
     * instantiates that class through its no-argument constructor.
     */
    static final public String SYNCHRONIZE_MAIN_THREAD_CLASS = ConfigModel.class.toString() + "_SYNC_MAIN_THREAD_CLASS";
    /**
     * Used by initModel as the fallback key; because it is null, that lookup reads the entry
     * stored under the null key of m_mapProperties.
     */
    final static private Object SYNCHRONIZE_MAIN_THREAD = null;

    /**
     * Registration runs under the m_mapClasses lock, and a class already present is ignored.
     * Proxies are made only for interfaces and only when bModelScale is true; an interface that
     * qualifies as a service gets no event proxy, even if it also carries ModelEvent.
     */
    public static void addReflectedClass(Class c, boolean bModelScale) {
        synchronized (m_mapClasses) {
            if (!m_mapClasses.containsKey(c)) {
                ReflectedClass rc = new ReflectedClass(c);
                m_mapClasses.put(c, rc);
                if (c.isInterface()) {
                    if (bModelScale) {
                        if (!tryModelProxy(rc)) {
                            tryForEventProxy(rc);
                        }
                    }
                }
            }
        }
    }

    /**
     * A ModelServiceProxy interface is registered by class and, when its name is non-empty, also
     * by name; a second interface with the same name replaces the first in the name map.
     */
    static boolean tryModelProxy(ReflectedClass rc) {
        if (rc.m_classReflected.isInterface()) {
            Class c = rc.m_classReflected;
            ModelServiceProxy proxyInfo = (ModelServiceProxy) c.getAnnotation(ModelServiceProxy.class);
            if (proxyInfo != null) {
                ServiceProxy proxy = ServiceProxy.newInstance(rc);
                String strId = proxyInfo.name();
                m_mapModelServices.put(c, proxy);
                if (strId.length() > 0)
                    m_mapModelServicesByName.put(strId, proxy);

                return true;
            }
        }
        return false;
    }

    /**
     * Each InjectService property is first matched by its declared type. A non-empty name replaces
     * that match with the proxy registered under the name, but only after a type match was found.
     * Example: a type with no proxy is skipped whatever its name, and a type match with an unknown
     * name also ends in a skip. Skipped properties keep their current value.
     */
    static void queryServiceInjection(ReflectedObject ro) throws ReflectedClass.CallExceptionWrapper {
        if (!ro.query(64)) {
            List<Reflected.DynamicProperty> listWnatsService = ro.getAnnotatedProperties(InjectService.class);
            for (Reflected.DynamicProperty dp : listWnatsService) {
                InjectService is = (InjectService) dp.getAnnotation(InjectService.class);
                ServiceProxy sp = m_mapModelServices.get(dp.getType());
                if (sp != null && is.name().length() > 0) {
                    sp = m_mapModelServicesByName.get(is.name());
                }
                if (sp == null) {
                    continue;
                }
                dp.set(sp.getProxy());
            }
            ro.addFlag(64);
        }
    }

    /**
     * Query to user to find the refs of all proxies in the object
     *
     * @param ro          the object to query for
     * @param revokeInfo
     * @throws Exception
     */
    static void queryModelProxyInObject(ReflectedObject ro, TempObjectInfo revokeInfo) throws Exception {
        // Attaches providers to service proxies in three ways: the current value of each ModelStub
        // field, the object itself when its class carries ModelStub, and a new instance of each
        // annotated nested class. The flag bit stops this pass from running twice on the same
        // object.
        if (!ro.query(128)) {
            List<Reflected.DynamicProperty> listFields = ro.getAnnotatedProperties(ModelStub.class);
            for (Reflected.DynamicProperty dp : listFields) {
                // The field is read at this moment, so whatever value it holds now is what gets
                // attached.
                Reference implementer = new Reference(dp.get());
                Class clType = dp.getType();
                ModelStub stub = (ModelStub) dp.getAnnotation(ModelStub.class);
                if (stub != null) {
                    tryAttachServiceImplementer(implementer, clType, stub, revokeInfo);
                }
            }
            ModelStub stub = (ModelStub) ro.getReflectedClass().getAnnotation(ModelStub.class);
            if (stub != null) {
                tryAttachServiceImplementer(ro.getReflectedInstance(), ro.getReflectedClass(), stub, revokeInfo);
            }
            // Nested classes are handled by the Class overload, which creates their instances
            // itself instead of reading a field.
            Class[] nested = ro.m_reflectedDef.m_arrNested;
            for (Class cl : nested) {

                ModelStub stub1 = (ModelStub) cl.getAnnotation(ModelStub.class);
                if (stub1 != null) {
                    tryAttachServiceImplementer(cl, stub1, revokeInfo);
                }
            }
            ro.addFlag(128);
        }
    }

    /**
     * findServiceProxy throws when no proxy matches. The cast checks that the implementer fits the
     * proxy interface, and any failure there is rethrown as ConfigContractViolation. The proxy is
     * recorded for revocation only after it has been attached.
     */
    static void tryAttachServiceImplementer(Reference implementer, Class clType, ModelStub stub, TempObjectInfo revokeInfo) throws ConfigContractViolation {
        ServiceProxy proxy = findServiceProxy(clType, stub);
        Object m_IGenerated = proxy.m_IGenerated;
        try {
            implementer.cast(proxy.getInterface());
            proxy.m_implementer = implementer;
            if (revokeInfo != null) {
                revokeInfo.addServiceProxy(proxy);
            }
        } catch (Exception e) {
            throw new ConfigContractViolation(e, "wrong implementer ");
        }
    }

    /**
     * For a concrete class, only its directly implemented interfaces are searched, in declaration
     * order, and the first one with a proxy is used. A non-empty stub name then overrides that
     * result entirely. Example: a class implementing IA and IB, where only IB has a proxy, and
     * stub name "x" resolves to the proxy named "x", and throws if "x" is not registered.
     */
    static ServiceProxy findServiceProxy(Class clType, ModelStub stub) throws ConfigContractViolation {
        ServiceProxy proxy = null;
        if (!clType.isInterface()) {
            Class[] arrInterfaces = clType.getInterfaces();
            for (Class clInterface : arrInterfaces) {
                proxy = m_mapModelServices.get(clInterface);
                if (proxy != null) {
                    break;
                }
            }
        } else {
            proxy = m_mapModelServices.get(clType);
        }
        String strID = stub.name();
        if (strID.length() > 0) {
            proxy = m_mapModelServicesByName.get(strID);
        }
        if (proxy == null) {
            throw new ConfigContractViolation("cannot find porxy 4 stub " + strID);
        }
        return proxy;
    }

    /**
     * Attaches an instance only when the class is a registered nested class and not a top-level
     * managed class. The new instance is built from the shared properties, typed objects and
     * worker roles. The proxy lookup still happens first, so a missing proxy throws even when
     * nothing would be attached.
     */
    static void tryAttachServiceImplementer(Class clType, ModelStub stub, TempObjectInfo revokeInfo) throws Exception {
        ServiceProxy proxy = findServiceProxy(clType, stub);
        ReflectedClass rc = m_mapClasses.get(clType);
        if (rc == null) {
            ReflectedClass rc1 = m_mapNestedClassses.get(clType);
            if (rc1 != null) {
                Object o = rc1.createInstance(m_mapProperties, m_mapTypes, m_mapWorkerRole);
                ReflectedObject ro = new ReflectedObject(rc1, o);
                proxy.m_implementer = ro.getReflectedInstance();
                if (revokeInfo != null) {
                    revokeInfo.addServiceProxy(proxy);
                }
            }
        }
    }

    /**
     * Registers the object's class without creating proxies if it is unknown, then runs the
     * reduced non-singleton wiring; each call wires a new wrapper around the same object.
     */
    public static ReflectedObject manageNonSingletoneObject(Object o) throws Exception {
        Class c = o.getClass();
        if (!m_mapClasses.containsKey(c)) {
            addReflectedClass(c, false);
        }
        ReflectedObject ro = new ReflectedObject(m_mapClasses.get(c), o);
        initNonSingletoneInstance(ro);
        return ro;
    }

    /**
     * Requires the class to be managed already, and applies the external updates to the new
     * wrapper before returning it.
     */
    protected static ReflectedObject getObjectInfo(Object o) throws Exception {
        Class c = o.getClass();
        synchronized (m_mapClasses) {
            if (!m_mapClasses.containsKey(c)) {
                throw new Exception("not managed class");
            }
        }
        ReflectedObject obj = new ReflectedObject(m_mapClasses.get(c), o);
        for (IAdditionalUpdate IUpdate : m_listAdditionalUpdates) {
            IUpdate.UpdateObjectInContext(obj);
        }
        return obj;
    }

    @Deprecated
    public static Reflected.DynamicAction getDynamicAction(Object o, String strName, Class[] sig) {
        Reflected.DynamicAction action;
        try {
            action = m_mapSingletones.containsKey(o.getClass()) ? m_mapSingletones.get(o.getClass()).getAction(strName, sig) :
                    manageNonSingletoneObject(o).getAction(strName, sig);
        } catch (Exception e) {
            e.printStackTrace();
            action = null;
        }
        return action;
    }

    /**
     * Uses the same resolution as getDynamicAction: the registered singleton of the class if
     * present, otherwise the object wired as a non-singleton; failures yield null.
     */
    public static Reflected.DynamicProperty getDynamicProperty(Object o, String strName) {
        Reflected.DynamicProperty property;
        try {
            property = m_mapSingletones.containsKey(o.getClass()) ? m_mapSingletones.get(o.getClass()).getProperty(strName) :
                    manageNonSingletoneObject(o).getProperty(strName);
        } catch (Exception e) {
            e.printStackTrace();
            property = null;
        }
        return property;
    }

    public static void addSystemSingletone(Object o) throws Exception {
        ReflectedObject ro = getObjectInfo(o);
        synchronized (m_sync) {
            if (m_mapSingletones.containsKey(o.getClass())) {
                ReflectedObject object = m_mapSingletones.get(o.getClass());
                object.m_instance = null;
                m_mapSingletones.remove(ro.getReflectedType());
            }
            registerSingletoneInBuild(ro);
            try {
                m_mapSingletones.put(ro.getReflectedType(), ro);
                initObjectinstance(ro);
            } catch (Exception e) {
                e.printStackTrace();
            }
            closeSingletoneBuild(ro);
        }
    }


    /**
     * Only classes annotated DescribesState take part. The instance becomes the State delegate; if
     * it is not an IStateDescription, the cast failure is printed and the delegate keeps its
     * previous value. StateParam properties are recorded by id regardless, and a later property
     * with the same id replaces the earlier one.
     */
    private static void tryStateDescription(ReflectedObject ro) {
        if (ro.getReflectedType().getAnnotation(DescribesState.class) != null) {
            try {
                m_State.m_IStateImpl = (IStateDescription) ro.m_instance.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Reflected.DynamicProperty> listProps = ro.getAnnotatedProperties(StateParam.class);
            for (Reflected.DynamicProperty dp : listProps) {
                StateParam id = (StateParam) dp.getAnnotation(StateParam.class);
                if (id != null) {
                    m_State.map_props.put(id.id(), dp);
                }
            }
        }
    }

    /**
     * stands to make postponed instance initializations
     *
     * @param ro the object to initialize
     * @throws Exception
     */
    private static void initNonSingletoneInstance(ReflectedObject ro) throws Exception {
        for (IAdditionalUpdate IUpdate : m_listAdditionalUpdates) {
            IUpdate.UpdateObjectInContext(ro);
        }
        if (sm_log != null)
            sm_log.log("model_config", "References");
        tryAutoInject(ro);
        queryProxiesInjection(ro);
        tryConnectPropertiesReference(ro, null);
        tryActionRef(ro, null);
        tryInjectWorker(ro);
        tryStateDescription(ro);
        tryFindStateChangeListener(ro);
    }

    /**
     * Registers the object's SharedProperty and ShareAccessControl properties as providers. For
     * each sharing id, the raw property replaces any earlier provider, and every proxy already
     * created by consumers is pointed at it. A property carrying both annotations appears in both
     * lists and is processed twice.
     */
    public static void populateDynamicProperties(ReflectedObject ro, TempObjectInfo revoke) throws ConfigContractViolation, ReflectedClass.CallExceptionWrapper {
        if (!ro.query(1)) {
            List<Reflected.DynamicProperty> listShareProp = ro.getAnnotatedProperties(SharedProperty.class);
            List<Reflected.DynamicProperty> listAccessLimit = ro.getAnnotatedProperties(ShareAccessControl.class);
            listShareProp.addAll(listAccessLimit);
            if (sm_log != null)
                sm_log.addPair("shared_prop_list", listShareProp.size()).addPair("class ", ro.getReflectedInstance().get()).endLine();
            for (Reflected.DynamicProperty prop : listShareProp) {
                SharedProperty sh = (SharedProperty) prop.getAnnotation(SharedProperty.class);
                ShareAccessControl accessed = (ShareAccessControl) prop.getAnnotation(ShareAccessControl.class);
                String strId;
                // SharedProperty's id takes precedence; ShareAccessControl's id is used only when
                // SharedProperty is absent.
                if (sh != null) {
                    strId = sh.sharingID();
                } else {
                    strId = accessed.sharingID();
                }

                Map<Class, DynamicPropertyProxy> proxyMap = m_mapSharedProps.get(strId);
                if (revoke != null) {
                    revoke.m_listPorperties.add(strId);
                }
                m_mapRawDynamicProperty.put(strId, prop);

                if (proxyMap != null) {
                    Collection<DynamicPropertyProxy> proxyList = proxyMap.values();
                    for (IDynamicProperty pending : proxyList) {
                        DynamicPropertyProxy proxy = (DynamicPropertyProxy) pending;
                        proxy.setImplementer(prop);
                        // Role limits are applied again only when the provider declares
                        // ShareAccessControl; they can only make a proxy read-only, never writable
                        // again.
                        if (accessed != null) {
                            proxy.checkPredefiendAccess();
                        }
                    }
                    if (sm_log != null)
                        sm_log.addPair("sharedProp", strId).addPair("val", prop).endLine();
                }
            }
            ro.addFlag(1);
        }
    }

    /**
     * Full wiring pass for a singleton, skipped for wrappers that hold no instance. Providers come
     * before consumers of the same kind: populateDynamicProperties runs before
     * tryConnectPropertiesReference, and tryActionImplementer runs before tryActionRef. This lets
     * an object that both shares and references an id see its own entry.
     */
    private static void initObjectinstance(ReflectedObject ro) throws Exception {
        if (ro.notNull()) {
            for (IAdditionalUpdate IUpdate : m_listAdditionalUpdates) {
                IUpdate.UpdateObjectInContext(ro);
            }
            TempObjectInfo revokeInfo = m_mapObjectRevokeInfo.get(ro.getReflectedClass());
            queryStubForModelProxies(ro, revokeInfo);
            queryProxiesInjection(ro);
            tryAutoInject(ro);
            populateDynamicProperties(ro, revokeInfo);
            tryConnectPropertiesReference(ro, revokeInfo);
            tryInjectWorker(ro);
            tryActionImplementer(ro, revokeInfo);
            tryHandlers(ro, revokeInfo);
            tryStreamHandlers(ro, revokeInfo);
            tryActionRef(ro, revokeInfo);
            queryForAsynchronousHandlers(ro, revokeInfo);
            tryMainController(ro);
            tryStateDescription(ro);
            tryFindStatePolupator(ro);
            tryFindStateChangeListener(ro);
        }

    }

    static void queryStubForModelProxies(ReflectedObject ro, TempObjectInfo revokeInfo) throws Exception, ReflectedClass.CallExceptionWrapper {
        if (ro.notNull()) {
            // Only top-level classes and static nested classes are searched for stubs and event
            // listeners; instances of non-static inner classes are skipped.
            if (!ro.m_reflectedDef.m_bNested || ro.m_reflectedDef.m_bStatic) {
                queryModelProxyInObject(ro, revokeInfo);
                queryEventProxyInObject(ro, revokeInfo);
            }
        }
    }

    static void queryProxiesInjection(ReflectedObject ro) throws ReflectedClass.CallExceptionWrapper {
        queryServiceInjection(ro);
        tryInjectEvent(ro);
    }

    /**
     * Registers HandlesResult and HandlesExcpetion methods with the service proxy of the named
     * interface, under the given call id. Interfaces without a proxy are skipped. Registration
     * failures are printed, and the loop continues with the next method.
     */
    static void queryForAsynchronousHandlers(ReflectedObject ro, TempObjectInfo revokeInfo) {
        if (!ro.query(4096)) {
            List<Reflected.DynamicAction> list = ro.getAnnotatedActions(HandlesResult.class);
            for (Reflected.DynamicAction da : list) {
                HandlesResult ann = (HandlesResult) da.m_def.queryAnnotation(HandlesResult.class);
                // The synchronizer is attached here even when no service proxy is found; in the
                // exception loop below it is attached only after a proxy is found.
                checkForSyncronization(da);
                Class c = ann.inService();
                String strID;
                if (c != null) {
                    ServiceProxy sp = m_mapModelServices.get(c);
                    if (sp != null) {
                        strID = ann.ofCallID();
                        try {
                            sp.addAsycHandlerResult(strID, da, revokeInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            for (Reflected.DynamicAction da : ro.getAnnotatedActions(HandlesExcpetion.class)) {
                HandlesExcpetion ann = (HandlesExcpetion) da.m_def.queryAnnotation(HandlesExcpetion.class);
                Class c = ann.inInterface();
                String strID;
                if (c != null) {
                    ServiceProxy sp = m_mapModelServices.get(c);
                    if (sp != null) {
                        strID = ann.whileCalling();
                        checkForSyncronization(da);

                        try {
                            sp.addAsycHandlerExcpetion(strID, da, revokeInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ro.addFlag(4096);
        }
    }


    /**
     * tries to inject refs to instances automated
     *
     * @param ro the object to query for
     * @throws Exception
     */
    public static void tryAutoInject(ReflectedObject ro) throws Exception, ReflectedClass.CallExceptionWrapper {
        List<Reflected.DynamicProperty> listInject = ro.getAnnotatedProperties(inject_auto.class);
        if (!ro.query(2048)) {
            for (Reflected.DynamicProperty dp : listInject) {
                Class cPropertyType = dp.getType();
                // Throws "not managed class" for a type that was never registered, and the
                // exception leaves this pass before the flag is set.
                Reference refInjected = getObjectInstanceSingleton(cPropertyType);
                Object oInject = refInjected.get();
                if (oInject == null) {
                    ServiceProxy service = m_mapModelServices.get(cPropertyType);
                    if (service != null) {
                        oInject = service.getProxy();
                    }
                }
                if (oInject == null) {
                    EventProxy service = m_mapModelEvents.get(cPropertyType);
                    if (service != null) {
                        oInject = service.m_Interface;
                    }
                }
                dp.set(oInject);
            }
            ro.addFlag(2048);
        }
    }

    /**
     * tries to connecct all properties that whish to share a reference to another property
     *
     * @param ro the property to populate
     * @throws Exception
     */
    public static void tryConnectPropertiesReference(ReflectedObject ro, TempObjectInfo revokeInfo) throws ConfigContractViolation, ReflectedClass.CallExceptionWrapper {
        if (!ro.query(2)) {
            List<Reflected.DynamicProperty> listRefProp = ro.getAnnotatedProperties(propertyRef.class);
            for (Reflected.DynamicProperty prop : listRefProp) {
                boolean bInterface = false;
                if (prop.getType() != IDynamicProperty.class) {
                    if (prop.getType().isInterface()) {
                        bInterface = true;
                    } else {
                        throw new ConfigContractViolation("only " + IDynamicProperty.class + " can be reference to a property");
                    }

                }
                propertyRef ref = (propertyRef) prop.getAnnotation(propertyRef.class);
                String strID = ref.sharingID();
                Map<Class, DynamicPropertyProxy> proxyMap = m_mapSharedProps.get(ref.sharingID());
                Reflected.DynamicProperty implementer = m_mapRawDynamicProperty.get(strID);
                // The per-id map is created on first use, so later providers can find consumers
                // that connected before them.
                if (proxyMap == null) {
                    proxyMap = new HashMap<>();
                    m_mapSharedProps.put(strID, proxyMap);
                }
                // Proxies are shared per consuming class and sharing id. A new proxy is stored
                // only while no provider exists, so a proxy created after its provider is not
                // reached by later provider changes.
                DynamicPropertyProxy proxy = proxyMap.get(ro.getReflectedClass());
                if (proxy == null) {
                    proxy = new DynamicPropertyProxy();
                    if (implementer == null) {
                        if (prop.getAnnotation(ReadOnly.class) != null) {
                            proxy.m_iUseFlags = DynamicPropertyProxy.READ;
                        }
                        proxyMap.put(ro.getReflectedClass(), proxy);
                    }
                }
                if (revokeInfo != null) {
                    revokeInfo.m_listImportedProperties.add(proxy);
                }
                // Reset to the provider known now, which may be null, before role limits are
                // applied.
                proxy.m_content = implementer;
                proxy.checkPredefiendAccess();
                Object o = proxy;
                if (bInterface) {
                    if (proxy.m_content == null) {
                        proxy.m_onSetImplementer = prop;
                        continue;
                    }
                    o = implementer.get();
                }
                prop.set(o);
            }
            ro.addFlag(2);
        }
    }

    /**
     * method populates property by object sublied by named injection
     *
     * @param ro
     */
    private static void tryInjectWorker(ReflectedObject ro) throws Exception {
        if (!ro.query(16)) {
            List<Reflected.DynamicProperty> listInject = ro.getAnnotatedProperties(InjectWorker.class);
            for (Reflected.DynamicProperty dp : listInject) {
                InjectWorker inj = (InjectWorker) dp.getAnnotation(InjectWorker.class);
                String sID = inj.referenceID();
                if (sID != null && sID.length() != 0) {
                    Reference rInjected = null;
                    if (m_mapWorkerRole.containsKey(sID)) {
                        rInjected = m_mapWorkerRole.get(sID);
                    } else {
                        if (m_mapClassByRole.containsKey(sID)) {
                        }
                        Class cClerk = m_mapClassByRole.get(sID);
                        try {
                            rInjected = getObjectInstanceSingleton(cClerk);
                            if (rInjected != null) {
                                m_mapWorkerRole.put(sID, rInjected);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (sm_log != null)
                                sm_log.addPair("exception", "singletone_unknown").addPair("class ", ro.getReflectedType()).endLine();
                        }
                    }
                    // After the field is set, the top-level owner of the injected object's class
                    // is found, so the field is nulled when that owner's revocation info is
                    // revoked.
                    if (rInjected != null) {
                        dp.set(rInjected.get());

                        Object o = rInjected.get();
                        if (o != null) {
                            Class c = o.getClass();
                            ReflectedClass rc;
                            // walk up to the top-level owner of a nested class
                            for (rc = m_mapClasses.get(c); rc != null && rc.m_bNested; ) {
                                rc = rc.getOwner();
                            }
                            Class c1 = rc == null ? null : rc.m_classReflected;
                            TempObjectInfo toi = m_mapObjectRevokeInfo.get(c1);
                            if (toi != null) {
                                toi.addPropertyToNullList(dp);
                            }

                        }
                    } else {
                        // The property waits under its role id; the queue is not cleared once it
                        // has been served.
                        List<Reflected.DynamicProperty> listPending = m_mapInjectingProperty.get(sID);
                        if (listPending == null) {
                            listPending = new LinkedList<Reflected.DynamicProperty>();
                            m_mapInjectingProperty.put(sID, listPending);
                        }
                        listPending.add(dp);
                    }
                }
            }
            ro.addFlag(16);
        }
    }

    /**
     * Resolves InjectWorker ids in the same way for the registered singleton of c, but leaves
     * unresolved properties unset instead of queueing them; a singleton must already be registered
     * for c.
     */
    private static void tryInjectableClerks(Class c) throws Exception {
        ReflectedObject ro = m_mapSingletones.get(c);
        List<Reflected.DynamicProperty> listInject = ro.getAnnotatedProperties(InjectWorker.class);
        for (Reflected.DynamicProperty dp : listInject) {
            InjectWorker inj = (InjectWorker) dp.getAnnotation(InjectWorker.class);
            String sID = inj.referenceID();
            if (sID != null && sID.length() != 0) {
                Reference rInjected = null;
                if (m_mapWorkerRole.containsKey(sID)) {
                    rInjected = m_mapWorkerRole.get(sID);
                } else {
                    if (m_mapClassByRole.containsKey(sID)) {
                    }
                    Class cClerk = m_mapClassByRole.get(sID);
                    try {
                        rInjected = getObjectInstanceSingleton(cClerk);
                        m_mapWorkerRole.put(sID, rInjected);
                    } catch (Exception e) {
                        e.printStackTrace();

                        if (sm_log != null)
                            sm_log.addPair("exception", "singletone_unknown").addPair("class ", c).endLine();
                    }
                }
                if (rInjected != null)
                    dp.set(rInjected.get());
            }
        }

    }

    /**
     * Creates and wires the singleton on first use, then returns its exported reference.
     */
    public static <T> ExportedReference<T> getModelObjectRef(Class<T> c) throws Exception {
        return getObjectInstanceSingleton(c).m_export;
    }

    /**
     * method checks if objects already created instanced objects , and create an instance and
     * initializes it
     *
     * @param c the class requested
     * @return the referenc to singleton obeject instance
     * @throws Exception
     */
    static Reference getObjectInstanceSingleton(Class c) throws Exception {
        synchronized (m_sync) {
            ReflectedObject ro = null;
            // Breaks cycles: if A's wiring creates B and B injects A, this lookup finds A's
            // instance, which was stored before wiring began, and returns it partly wired.
            if (m_mapSingletones.containsKey(c)) {
                ro = m_mapSingletones.get(c);
                Reference ref = ro.m_instance;
                if (!ref.isNull()) {
                    return ref;
                }
            }
            ReflectedClass rc;

            synchronized (m_mapClasses) {
                if (!m_mapClasses.containsKey(c)) {
                    throw new Exception("not managed class");
                }
                rc = m_mapClasses.get(c);
            }

            // A failure before a wrapper exists is rethrown. After that point it is only printed,
            // and the partly wired instance is returned.
            try {
                Object o = rc.createInstance(m_mapProperties, m_mapTypes, m_mapWorkerRole);
                if (ro != null) {
                    ro.reniew(o);
                } else {
                    ro = new ReflectedObject(rc, o);
                    m_mapSingletones.put(c, ro);
                }

                registerSingletoneInBuild(ro);
                TempObjectInfo revokeInfo = m_mapObjectRevokeInfo.get(c);
                if (revokeInfo == null) {
                    revokeInfo = new TempObjectInfo(ro);
                }
                m_mapObjectRevokeInfo.put(c, revokeInfo);
                // Role registration comes before wiring, so properties waiting for this worker
                // receive the instance before this object's own passes run.
                tryInjectableClerks(ro, revokeInfo);
                // The flag stops a second full wiring pass from starting on the same wrapper while
                // one is already running.
                if (!ro.m_bInUpdate) {
                    ro.m_bInUpdate = true;
                    initObjectinstance(ro);
                }
                ro.m_bInUpdate = false;
            } catch (Exception ex) {
                ex.printStackTrace();
                if (ro == null) {
                    throw ex;
                }
            } finally {
                if (ro != null) {
                    // Closing in finally makes @Initial methods run even when wiring failed.
                    closeSingletoneBuild(ro);
                }
            }
            Reference ref = ro.m_instance;

            return ref;
        }
    }

    /**
     * An InjectableClerk class publishes its instance reference under its worker id. The key is
     * recorded for removal on revocation, and every property queued under that id receives the
     * instance. The flag bit limits this to once per wrapper.
     */
    public static void tryInjectableClerks(ReflectedObject ro, TempObjectInfo revokeInfo) {
        if (!ro.query(32) && ro.notNull()) {
            InjectableClerk inj = (InjectableClerk) ro.getReflectedClass().getAnnotation(InjectableClerk.class);
            if (inj != null) {
                String sID = inj.workerID();
                if (sID != null && sID.length() > 0) {
                    m_mapWorkerRole.put(sID, ro.m_instance);
                    if (revokeInfo != null) {
                        revokeInfo.addRemoveKeyMap(sID, m_mapWorkerRole);
                    }
                    List<Reflected.DynamicProperty> list = m_mapInjectingProperty.get(sID);
                    if (list != null) {
                        for (Reflected.DynamicProperty dp : list) {
                            try {
                                dp.set(ro.getReflectedInstance().get());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            ro.addFlag(32);
        }
    }

    /**
     * Values added after a singleton is created do not reach it unless it is created again.
     */
    public static void addProperty(String strKey, Object val) {
        synchronized (m_sync) {
            m_mapProperties.put(strKey, val);
        }
    }

    /**
     * Keyed by the exact runtime class, so lookups by an interface or superclass type find
     * nothing.
     */
    public static void addObject(Object val) {
        synchronized (m_sync) {
            m_mapTypes.put(val.getClass(), val);
        }
    }

    /**
     * The configuration map replaces the previous one on every call. If buildParamMap throws, the
     * update is not added. Interceptors registered so far are applied to this update; interceptors
     * registered later are not applied to it.
     */
    public static void addExternalUpdate(IAdditionalUpdate update) {
        try {
            m_mapSystemConfig = update.buildParamMap("config");
            m_listAdditionalUpdates.add(update);
            for (IResourceUpdateInterceptor interceptor : sm_setInterceptors) {
                update.setResourceInterceptor(interceptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Names are trimmed before loading. A name that fails to load throws before initModel, leaving
     * earlier names registered. Each successful batch runs initModel again.
     */
    public static void addManagedClasses(String[] arrClasses) throws ClassNotFoundException {
        for (String str : arrClasses) {
            addReflectedClass(Class.forName(str.trim()), true);
        }
        initModel();
    }

    public static void setLog(ILog log) {
    }

    /**
     * Each CallRef field must be typed IDynamicAction, and it receives a proxy per consuming
     * class. When the call has no implementer yet, the singleton of the class registered for the
     * id is created, which normally registers the implementer. If none appears, the proxy stays
     * empty until a later tryActionImplementer updates it; an existing proxy keeps its current
     * implementer.
     */
    private static void tryActionRef(ReflectedObject ro, TempObjectInfo revokeInfo) throws ConfigContractViolation, ReflectedClass.CallExceptionWrapper {
        if (!ro.query(8)) {
            List<Reflected.DynamicProperty> list = ro.getAnnotatedProperties(CallRef.class);
            Class classServed = ro.getReflectedClass();
            for (Reflected.DynamicProperty dp : list) {
                DynamicActionProxy proxy;
                Reflected.DynamicAction daImplementer;
                if (dp.getType() != IDynamicAction.class) {
                    throw new ConfigContractViolation("only " + IDynamicAction.class + " can be reference to a property");
                }
                CallRef ref = (CallRef) dp.getAnnotation(CallRef.class);
                String strID = ref.callID();
                Map<Class, DynamicActionProxy> proxyMap = m_mapSystemActions.get(strID);

                daImplementer = m_mapRawDynamicActions.get(strID);
                if (daImplementer == null) {
                    Class cl = m_mapActionClasses.get(strID);

                    try {
                        getObjectInstanceSingleton(cl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    daImplementer = m_mapRawDynamicActions.get(strID);
                }

                if (proxyMap == null) {
                    proxyMap = new HashMap<Class, DynamicActionProxy>();
                    m_mapSystemActions.put(strID, proxyMap);
                }
                proxy = proxyMap.get(classServed);
                if (proxy == null) {
                    proxy = new DynamicActionProxy();
                    proxyMap.put(classServed, proxy);
                    proxy.m_Implementer = daImplementer;
                }
                dp.set(proxy);
            }
            ro.addFlag(8);
        }
    }

    private static void tryStreabDataHandlers(ReflectedObject ro, TempObjectInfo revokeInfo) throws Exception {
        if (!ro.query(4)) {
            List<Reflected.DynamicAction> list = ro.getAnnotatedActions(MessageTypeHandler.class);
            for (Reflected.DynamicAction da : list) {
                MessageTypeHandler ref = (MessageTypeHandler) da.queryAnnotation(MessageTypeHandler.class);
                String strID = ref.handled();
                Object[] sig = da.getSignature();
                if (sig != null && sig.length != 0) {
                    throw new Exception(" bad handler " + da.toString());
                }
                if (strID.length() > 1) {
                    m_mapNamedActionHandlers.put(strID, da);
                } else {
                    Class c = (Class) sig[0];
                    m_mapClassActionHandlers.put(c, da);
                }

            }
            ro.addFlag(4);
        }
    }

    /**
     * Each HandlesRemoteStream method must take one or two parameters. The positions of
     * DataStreamReceived, InputStream and Map parameters are recorded in m_argMap; other parameter
     * types are not recorded. Example: (Map, InputStream) records Map at 0 and InputStream at 1.
     * DataStreamReceived is accepted only as the single parameter. A later handler with the same
     * target replaces the earlier one.
     */
    private static void tryStreamHandlers(ReflectedObject ro, TempObjectInfo revokeInfo) throws Exception {
        if (!ro.query(16384)) {
            List<Reflected.DynamicAction> list = ro.getAnnotatedActions(HandlesRemoteStream.class);
            for (Reflected.DynamicAction da : list) {
                HandlesRemoteStream h = (HandlesRemoteStream) da.queryAnnotation(HandlesRemoteStream.class);
                Class[] sig = da.getSignature();
                int len = sig.length;
                if (len != 1 && len != 2)//InputStream or those Map and InputStream
                {
                    throw new Exception("bad handler");
                }
                for (int i = 0; i < len; i++) {
                    if (sig[0].equals(DataStreamReceived.class)) {
                        da.m_argMap.put(DataStreamReceived.class, 0);
                        if (len != 1) {
                            throw new Exception("wrong signature for Stream handling " + da);
                        }
                    } else {
                        Class c = sig[i];
                        if (c.equals(InputStream.class) || c.equals(Map.class)) {
                            if (sig[i].equals(InputStream.class)) {
                                da.m_argMap.put(InputStream.class, i);
                            } else {
                                da.m_argMap.put(Map.class, i);
                            }
                        }
                    }
                }
                m_mapStreamArrivalActionHandlers.put(h.target(), da);

            }
            ro.addFlag(16384);
        }
    }

    /**
     * Each MessageTypeHandler method must take exactly one parameter. An id longer than one
     * character registers it by name; otherwise it is registered by its parameter class. Example:
     * "" or "a" maps by class, "ab" maps by name. A later handler for the same key replaces the
     * earlier one.
     */
    private static void tryHandlers(ReflectedObject ro, TempObjectInfo revokeInfo) throws Exception {
        if (!ro.query(8192)) {
            List<Reflected.DynamicAction> list = ro.getAnnotatedActions(MessageTypeHandler.class);
            for (Reflected.DynamicAction da : list) {
                MessageTypeHandler ref = (MessageTypeHandler) da.queryAnnotation(MessageTypeHandler.class);
                String strID = ref.handled();
                Object[] sig = da.getSignature();
                if (sig != null && sig.length != 1) {
                    throw new Exception(" bad handler " + da.toString());
                }
                if (strID.length() > 1) {
                    m_mapNamedActionHandlers.put(strID, da);
                } else {
                    Class c = (Class) sig[0];
                    m_mapClassActionHandlers.put(c, da);
                }

            }
            ro.addFlag(8192);
        }
    }

    private static void tryActionImplementer(ReflectedObject ro, TempObjectInfo revokeInfo) throws ConfigContractViolation, ReflectedClass.CallExceptionWrapper {

        if (!ro.query(4)) {
            List<Reflected.DynamicAction> list = ro.getAnnotatedActions(Called.class);
            for (Reflected.DynamicAction da : list) {
                Called ref = (Called) da.queryAnnotation(Called.class);
                String strID = ref.callID();
                if(strID.contains("Calls.ScreenRestored")){
                    String ids = strID;
                    strID=ids;
                }
                Map<Class, DynamicActionProxy> mapProxy = m_mapSystemActions.get(strID);
                if (mapProxy == null) {
                    mapProxy = new HashMap<Class, DynamicActionProxy>();
                    m_mapSystemActions.put(strID, mapProxy);
                }

                m_mapRawDynamicActions.put(strID, da);
                if (revokeInfo != null) {
                    revokeInfo.m_listActions.add(strID);
                }
                Collection<DynamicActionProxy> listProxy = mapProxy.values();
                for (DynamicActionProxy proxy : listProxy) {
                    proxy.m_Implementer = da;
                }
            }
            ro.addFlag(4);
        }
    }

    static void tryInit(ReflectedObject ro) throws ReflectedClass.CallExceptionWrapper {
        List<Reflected.DynamicAction> list = ro.getAnnotatedActions(Initial.class);
        for (Reflected.DynamicAction da : list) {
            Initial in = (Initial) da.queryAnnotation(Initial.class);
            Object[] args = new Object[0];
            String strList = in.strPropertiesID();
            if (strList != null && strList.length() > 0) {
                String[] arrList = strList.split("\\;");
                int len = arrList.length;
                args = new Object[len];
                for (int i = 0; i < len; i++) {
                    args[i] = m_mapProperties.get(arrList[i]);
                }
            }
            da.exec(args);
        }
    }

    void tryConnectionSlots(ReflectedObject ro) throws Exception {
    }

    /**
     * Collects the object's own class, when it is annotated ConnectionPoint, together with nested
     * classes recorded under ConnectionPoint for that type.
     */
    List<ReflectedClass> queryConnectionPoint(ReflectedObject ro) {
        ConnectionPoint ann = (ConnectionPoint) ro.getReflectedType().getAnnotation(ConnectionPoint.class);
        List<ReflectedClass> list = new LinkedList<>();
        if (ann != null) {
            list.add(m_mapClasses.get(ro.getReflectedType()));
        }
        Map<Class, List<ReflectedClass>> map = m_mapNestedClasssesInfo.get(ro.getReflectedType());
        if (map != null) {
            List<ReflectedClass> sub = map.get(ConnectionPoint.class);
            if (sub != null)
                list.addAll(sub);

        }
        return list;
    }

    void tryConnectionPoints(ReflectedObject ro) throws Exception {
        Object oInst;
        List<ReflectedClass> listImp = queryConnectionPoint(ro);
        for (ReflectedClass ref : listImp) {
            if (!ref.m_classReflected.equals(ro.getReflectedType())) {
                if (!ref.m_bStatic) {
                    Reference m_instance = ro.m_instance;
                }
                oInst = ref.createInstance(m_mapProperties, m_mapTypes, m_mapWorkerRole);

                ConnectionPoint cp = (ConnectionPoint) ref.m_classReflected.getAnnotation(ConnectionPoint.class);
                String strID = cp.connectionID();
                Map<Class, HandleCall> map = m_mapConnectionPoints.get(strID);
                if (map == null) {
                    map = new HashMap<>();
                    map.put(ref.m_classReflected, new HandleCall(oInst));
                    Class[] arrInteraces = ref.m_classReflected.getInterfaces();
                    for (Class imp : arrInteraces) {
                        map.put(imp, new HandleCall(oInst));
                    }
                } else {
                    for (HandleCall call : map.values()) {
                        try {
                            call.setImplementer(oInst);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Reference m_instance = ro.m_instance;
            }
        }
    }

    /**
     * Creates a new instance on every call, using the reduced non-singleton wiring, and returns
     * the raw object; the class must have been declared first.
     */
    public static Object getMutltiInstancedObject(Class c) throws Exception {

        synchronized (m_sync) {
            ReflectedClass rc = m_mapClasses.get(c);
            if (rc == null) {
                throw new ConfigContractViolation("declare class before automated instance get");
            }
            Object o = rc.createInstance(m_mapProperties, m_mapTypes, m_mapWorkerRole);
            ReflectedObject ro = new ReflectedObject(rc, o);
            initNonSingletoneInstance(ro);
            return ro.m_instance.get();
        }
    }

    /**
     * Only the first ListenStateChange method of an object is used, and it must take exactly one
     * IGetStateDescription parameter, or the pass throws.
     */
    static void tryFindStateChangeListener(ReflectedObject ro) throws ConfigContractViolation {
        List<Reflected.DynamicAction> listeners = ro.getAnnotatedActions(ListenStateChange.class);
        if (listeners != null && listeners.size() > 0) {
            Reflected.DynamicAction da = listeners.get(0);
            if (da.m_def.m_types.length != 1 || !da.m_def.m_types[0].equals(IGetStateDescription.class)) {
                throw new ConfigContractViolation(" State Listener must receive 1 parameter of type " + IGetStateDescription.class);
            }
            m_State.m_listListeners.add(da);
        }
    }

    /**
     * The first PopulatesState method becomes the state populator; a later object with such a
     * method replaces it.
     */
    static void tryFindStatePolupator(ReflectedObject ro) {
        List<Reflected.DynamicAction> populators = ro.getAnnotatedActions(PopulatesState.class);
        if (populators != null && populators.size() > 0) {
            m_State.m_IPopulate = populators.get(0);
        }
    }

    /**
     * An object annotated ModelController becomes the main controller, replacing any earlier one.
     */
    static void tryMainController(ReflectedObject ro) {
        if (ro.getReflectedType().getAnnotation(ModelController.class) != null) {
            m_controllerMain.setController(ro);
        }
    }

    /**
     * Replaced by each call to addExternalUpdate.
     */
    static IMapResourceValues m_mapSystemConfig = null;

    static class Controller {
        ReflectedObject m_controller;

        /**
         * The controller's IStateDescription-typed property receives the shared State; a failure
         * to set it is printed.
         */
        void setController(ReflectedObject controller) {
            m_controller = controller;

            Reflected.DynamicProperty dp = controller.getPropertyByType(IStateDescription.class);
            try {
                dp.set(m_State);
            } catch (ReflectedClass.CallExceptionWrapper e) {
                e.printStackTrace();
            }
        }


    }

    static int ii = 0;

    public static class ConfigContractViolation extends Exception {
        public ConfigContractViolation(String message) {
            super(message);
        }

        public ConfigContractViolation(Exception e, String message) {
            super(message);
        }
    }


    /**
     * Sits between a consuming field and the provider property. While no provider is set, reads
     * return null, the name is empty, and writes are ignored. Writes are rejected once the WRITE
     * bit has been cleared.
     */
    private static class DynamicPropertyProxy<T> implements IDynamicProperty<T> {
        /**
         * Bit flags: READ is 1 and WRITE is 2, so the default of READ | WRITE is 3.
         */
        final static int READ = 1;
        final static int WRITE = READ << 1;

        private DynamicPropertyProxy() {
        }

        public String[] m_canModilfy;
        /**
         * Role compared with the provider's allowed roles; null counts as matching none of them.
         */
        public String m_hostRole;
        /**
         * Interface-typed consumer field that receives the provider's value when setImplementer
         * runs.
         */
        public Reflected.DynamicProperty m_onSetImplementer;
        private Reflected.DynamicProperty m_content = null;
        int m_iUseFlags = READ | WRITE;
        LinkedList<DynamicActionProxy> m_listEActionsContainer = new LinkedList<>();


        @Override
        public Annotation queryAnnotation(Class c) {
            return m_content == null ? null : m_content.queryAnnotation(c);
        }

        @Override
        public T get() throws ReflectedClass.CallExceptionWrapper {
            return m_content == null ? null : (T) m_content.get();
        }

        @Override
        public void set(T val) throws ReflectedClass.CallExceptionWrapper {
            // Failures to write are wrapped, so callers receive CallExceptionWrapper rather than
            // ConfigContractViolation directly.
            if ((m_iUseFlags & WRITE) == 0) {
                throw new ReflectedClass.CallExceptionWrapper(new ConfigContractViolation("role grants exceeded"));
            }
            if (m_content != null) {
                m_content.set(val);
            }
        }

        @Override
        public String getFullName() {
            return m_content == null ? "" : m_content.getFullName();
        }

        /**
         * Can only lower access to READ. Example: if the allowed roles are {"admin"}, host "admin"
         * keeps its flags, while host "user" or a null host becomes read-only. An empty or missing
         * role list changes nothing.
         */
        public void checkPredefiendAccess() {
            if (m_content != null) {
                ShareAccessControl access = (ShareAccessControl) m_content.getAnnotation(ShareAccessControl.class);
                if (access != null) {
                    String[] arr = access.rolesCanModilfy();
                    if (arr != null && arr.length != 0) {
                        if (m_hostRole == null) {
                            m_iUseFlags = READ;
                        }
                        for (String str : arr) {
                            if (str.equals(m_hostRole)) {
                                return;
                            }
                        }
                        m_iUseFlags = READ;
                    }
                }
            }
        }

        /**
         * The content is set before the value is pushed, so the proxy holds the provider even if
         * casting or setting the waiting field fails; that failure is wrapped and rethrown.
         */
        public void setImplementer(Reflected.DynamicProperty prop) throws ReflectedClass.CallExceptionWrapper {
            m_content = prop;
            if (m_onSetImplementer != null) {
                try {
                    Object oToSet = prop.get();
                    Class c = m_onSetImplementer.getType();
                    oToSet = c.cast(oToSet);
                    m_onSetImplementer.set(oToSet);
                } catch (Exception e) {
                    throw new ReflectedClass.CallExceptionWrapper(e);
                }
            }
        }
    }

    /**
     * Holds per-call handlers for an asynchronous service result. A void or Void result type gives
     * an empty result signature; any other type gives a one-parameter signature. The exception
     * handler always takes a single Exception.
     */
    static class HandleAsyncResult implements Cloneable {
        ActionRunCount m_counter = new ActionRunCount();
        Reflected.EventAction m_onException;
        Class[] m_sig;
        Reflected.EventAction m_onResult;

        HandleAsyncResult(Class clRes) {
            if (clRes.equals(void.class) || clRes.equals(Void.class)) {
                m_sig = new Class[0];
            } else {
                m_sig = new Class[]{clRes};

            }
            m_onException = new Reflected.EventAction(new Class[]{Exception.class});
            m_onResult = new Reflected.EventAction(m_sig);

        }

        ActionRunCount getCounter() {
            // Increments the shared counter and returns it, so callers can decrement it when the
            // call ends.
            return m_counter.plus();
        }

        int getRunnningRequestNumber() {
            return m_counter.get();
        }

        @Override
        protected Object clone() {
            // Builds a fresh instance with the same result signature, with a new counter and new
            // handlers rather than copies of these.
            return m_sig.length == 0 ? new HandleAsyncResult(Void.class) : new HandleAsyncResult(m_sig[0]);

        }

        public void onResult(Object o) {
            m_onResult.exec(new Object[]{o});
        }

        public void onException(Exception e) {
            m_onException.exec(new Object[]{e});

        }


    }

    /**
     * Counter shared between threads; every access is synchronized, and decrements stop at zero.
     * Example: two increments followed by three decrements leave 0.
     */
    static class ActionRunCount {

        synchronized ActionRunCount plus() {
            m_nCount++;
            return this;
        }

        synchronized void minus() {
            if (m_nCount > 0) {
                m_nCount--;
            }
        }

        synchronized int get() {
            return m_nCount;
        }

        volatile int m_nCount = 0;
    }

    /**
     * Each read and write goes to the DescribesState delegate when one is set, and otherwise to
     * the properties recorded by StateParam id.
     */
    static class State implements IStateDescription {
        public Reflected.DynamicAction m_IPopulate;
        Map<String, Reflected.DynamicProperty> map_props = new HashMap<>();
        IStateDescription m_IStateImpl = null;

        @Override
        public String fullDescription() {
            return m_IStateImpl == null ? "" : m_IStateImpl.fullDescription();
        }

        @Override
        public Map<String, Object> getComponents() {
            Map components;
            if (m_IStateImpl != null) {
                components = m_IStateImpl.getComponents();
            } else {
                // Takes a snapshot of each recorded property's current value; a property that
                // fails to read is printed and left out of the map.
                components = new HashMap();
                Set<Map.Entry<String, Reflected.DynamicProperty>> set = map_props.entrySet();
                for (Map.Entry<String, Reflected.DynamicProperty> entry : set) {
                    try {
                        components.put(entry.getKey(), entry.getValue().get());
                    } catch (ReflectedClass.CallExceptionWrapper e) {
                        e.printStackTrace();
                    }
                }
            }
            return components;
        }

        @Override
        public void setStateParameter(String id, Object val) throws ReflectedClass.CallExceptionWrapper {
            if (m_IStateImpl != null) {
                m_IStateImpl.setStateParameter(id, val);
            } else {
                Reflected.DynamicProperty dp = map_props.get(id);
                dp.set(val);
            }
        }

        @Override
        public Object getStateParam(String id) throws ReflectedClass.CallExceptionWrapper {
            Object o;
            if (m_IStateImpl != null) {
                o = m_IStateImpl.getStateParam(id);

            } else {
                Reflected.DynamicProperty dp = map_props.get(id);
                o = dp.get();
            }
            return o;
        }

        public List<Reflected.DynamicAction> m_listListeners = new LinkedList<>();

        /**
         * Exposes only the read methods of the enclosing State; it is passed to the populator and
         * to listeners.
         */
        class PopulateState implements IGetStateDescription {
            @Override
            public String fullDescription() {
                return State.this.fullDescription();
            }

            @Override
            public Map<String, Object> getComponents() {
                return State.this.getComponents();
            }

            @Override
            public Object getStateParam(String id) throws ReflectedClass.CallExceptionWrapper {
                return State.this.getStateParam(id);
            }
        }

        /**
         * Uses the PopulatesState method when one was found, and otherwise delegates to the
         * DescribesState object, so one of the two must be set. Afterwards every listener receives
         * the same read-only view, and a failing listener does not stop the others.
         */
        @Override
        public void populate() {
            PopulateState pop = new PopulateState();
            if (m_IPopulate != null) {
                try {
                    m_IPopulate.exec(new Object[]{pop});
                } catch (ReflectedClass.CallExceptionWrapper e) {
                    e.printStackTrace();
                }
            } else {
                m_IStateImpl.populate();
            }
            for (Reflected.DynamicAction da : m_listListeners) {
                try {
                    da.exec(new Object[]{pop});
                } catch (ReflectedClass.CallExceptionWrapper e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void initModel() {
        try {
            // Gives AsyncMethodInvoke its own pool through ThreadPooling; a failure here is
            // printed, and initialization continues.
            ThreadPooling.assignDedicatedPool(AsyncMethodInvoke.class, 2, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
        connectExternalMessaging();
        // A synchronizer class stored under SYNCHRONIZE_MAIN_THREAD_CLASS takes precedence and is
        // instantiated through its no-argument constructor. If instantiation fails, the previous
        // synchronizer remains.
        Class c = (Class) m_mapProperties.get(SYNCHRONIZE_MAIN_THREAD_CLASS);
        if (c != null) {
            try {
                m_Synchronizer = (ISynchronize) c.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            m_Synchronizer = (ISynchronize) m_mapProperties.get(SYNCHRONIZE_MAIN_THREAD);
        }

        // Classes flagged urgent have their singletons created now instead of on first request; a
        // failure for one class is printed, and the loop continues with the rest.
        Collection<ReflectedClass> collectionUrgently = m_mapClasses.values();
        for (ReflectedClass rc : collectionUrgently) {
            if (rc.m_bUrgent) {
                try {
                    getObjectInstanceSingleton(rc.m_classReflected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers the IHandleObjectRequest interface, then wraps a proxy built over the three
     * handler maps as its singleton. The proxy is also published as a worker under the interface's
     * fully qualified name, so InjectWorker fields using that id resolve to it.
     */
    static void connectExternalMessaging() {
        addReflectedClass(IHandleObjectRequest.class, true);
        // The local refers to the same static map, so the put below registers the global
        // singleton.
        HashMap<Class, ReflectedObject> m_mapSingletones = ConfigModel.m_mapSingletones;
        Class<IHandleObjectRequest> c = IHandleObjectRequest.class;
        ReflectedClass rc = ConfigModel.m_mapClasses.get(IHandleObjectRequest.class);
        IHandleObjectRequest oProxy = HandleObjectRequest.getProxy(m_mapNamedActionHandlers, m_mapClassActionHandlers, m_mapStreamArrivalActionHandlers);
        ReflectedObject reflected = new ReflectedObject(rc, oProxy);
        m_mapSingletones.put(c, reflected);

        m_mapWorkerRole.put("utils.reflected.IHandleObjectRequest",reflected.m_instance);
    }

    /**
     * Copies the synchronizer only into actions annotated Synchronized.
     */
    static void checkForSyncronization(Reflected.DynamicAction da) {
        if (da.queryAnnotation(Synchronized.class) != null) {
            da.m_ISync = m_Synchronizer;
        }
    }

    static class PendingCall {
        Object[] m_args;
        DynamicActionProxy m_pendingProxy;

        Object invoke() throws ReflectedClass.CallExceptionWrapper {
            return m_pendingProxy.exec(m_args);
        }

        PendingCall(DynamicActionProxy proxy, Object[] args) {
            m_pendingProxy = proxy;
            m_args = args;
        }
    }

    /**
     * Runs an action on whatever thread the synchronizer chooses. Null arguments select the
     * no-argument exec; failures are printed.
     */
    static class DoAsync implements Runnable {
        Reflected.DynamicAction m_action;
        Object[] m_args;

        DoAsync(Reflected.DynamicAction act, Object[] args) {
            m_action = act;
            m_args = args;
        }

        @Override
        public void run() {
            try {
                if (m_args == null) {
                    m_action.exec();
                } else {
                    m_action.exec(m_args);
                }
            } catch (ReflectedClass.CallExceptionWrapper e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Records the id of the thread that created it. When both an implementer and a synchronizer
     * are set and the call comes from another thread, the call is handed to the synchronizer and
     * returns null; otherwise the implementer runs directly and its result is returned.
     */
    private static class DynamicActionProxy implements IDynamicAction {
        Reflected.DynamicAction m_Implementer;
        ISynchronize m_ISync;
        long m_lThread = Thread.currentThread().getId();

        @Override
        public Object exec(Object[] args) throws ReflectedClass.CallExceptionWrapper {
            Object o;
            if (m_Implementer != null && m_ISync != null && Thread.currentThread().getId() != m_lThread) {
                m_ISync.exec(new DoAsync(m_Implementer, args));
                o = null;
            } else {
                o = m_Implementer.exec(args);
            }
            return o;
        }

        @Override
        public Object exec() throws ReflectedClass.CallExceptionWrapper {
            Object o = null;
            if (m_Implementer != null && m_ISync != null && m_lThread != Thread.currentThread().getId()) {
                m_ISync.exec(new DoAsync(m_Implementer, null));
            } else {
                o = m_Implementer.exec();
            }
            return o;
        }


        @Override
        public Object call(Object... params) throws ReflectedClass.CallExceptionWrapper {
            return exec(params);
        }

        /**
         * Forwards preset parameters only when an implementer is attached.
         */
        @Override
        public void args(Object[] args) {
            if (m_Implementer != null) {
                m_Implementer.setParams(args);
            }
        }


    }

    /**
     * The interface must have a registered service proxy; the lookup uses the interface class
     * only, not the service name.
     */
    public static Object getModelService(Class clInterface) {
        return m_mapModelServices.get(clInterface).getProxy();
    }

    /**
     * Reports how many asynchronous calls of the given action are running, and throws
     * TheSubjectIsNotManaged when the interface has no service proxy.
     */
    static int getRunningAsyncInvokeCount(Class clInterface, String strActionID) throws TheSubjectIsNotManaged {
        ServiceProxy proxy = m_mapModelServices.get(clInterface);
        if (proxy == null) {
            throw new TheSubjectIsNotManaged(clInterface, strActionID);
        } else {
            return proxy.getAsynchronousInvokeCount(strActionID);
        }
    }

    static class TheSubjectIsNotManaged extends Exception {
        Class m_classWrong;
        String m_strSubjectWrong;

        TheSubjectIsNotManaged(Class c, String strSubject) {
            m_classWrong = c;
            m_strSubjectWrong = strSubject;
        }

        public Class getSubjectClass() {
            return m_classWrong;
        }

        String getSubject() {
            return m_strSubjectWrong;
        }

    }

    public static void reinitAfter(Class c) {
        if (sm_inBuild != null) {
            ObjectInBuild inBuild = sm_mapBuilding.get(c);
            if (inBuild == null) {
                return;
            } else {
                inBuild.toPostInitList(sm_inBuild.m_ro);
            }
        }
    }

    static class ObjectInBuild {
        public void toPostInitList(ReflectedObject ro) {
            m_listPostInit.add(ro);
        }

        ReflectedObject m_ro;
        List<ReflectedObject> m_listPostInit = new LinkedList<>();
    }

    /**
     * Returns a new proxy bound to the implementer registered for the id right now, which may be
     * null. The proxy is not stored in m_mapSystemActions, so later implementer changes do not
     * reach it.
     */
    public static IDynamicAction getSharedCall(String strID)
    {
        synchronized (m_mapRawDynamicActions)
        {
            Reflected.DynamicAction res = m_mapRawDynamicActions.get(strID);
            DynamicActionProxy proxy = new DynamicActionProxy();
            proxy.m_Implementer = res;
            return proxy;
        }
    }

    /**
     * Records everything a temporary or singleton object registered — role keys, service proxies,
     * properties to null, and list entries — so revoke can undo it.
     */
    static class TempObjectInfo {
        public TempObjectInfo(ReflectedObject ro) {
            m_ro = ro;
        }

        /**
         * One map per key; registering the same key again keeps only the last map.
         */
        void addRemoveKeyMap(String key, Map map) {
            m_mapToRemoveKey.put(key, map);
        }

        void revokeProxies() {
            for (ServiceProxy proxy : m_listImplementedProxy) {
                proxy.detach();
            }
        }

        void revokeKeys() {
            Set<Map.Entry<String, Map>> set = m_mapToRemoveKey.entrySet();
            for (Map.Entry<String, Map> entry : set) {
                Map map = entry.getValue();
                String strKey = entry.getKey();
                map.remove(strKey);
            }
        }

        /**
         * Under m_sync, revokes the wrapper and nulls each field injected with this object. It
         * then removes recorded role keys, detaches service proxies, removes list entries, and
         * drops the singleton and typed object stored under m_c.
         */
        void revoke() {
            synchronized (m_sync) {
                m_ro.revoke();
                for (Reflected.DynamicProperty property : m_listForNull) {
                    try {
                        property.set(null);
                    } catch (ReflectedClass.CallExceptionWrapper e) {
                        e.printStackTrace();
                    }
                }
            }
            revokeKeys();
            revokeProxies();
            removeFromLists();
            m_listForNull.clear();
            m_mapSingletones.remove(m_c);
            m_mapTypes.remove(m_c);
        }

        /**
         * Each recorded element is removed from the list it was added to.
         */
        void removeFromLists() {
            Set<Map.Entry<Object, List>> set = m_mapElementsInList.entrySet();
            for (Map.Entry<Object, List> entry : set) {
                Object key = entry.getKey();
                List<Reflected.DynamicAction> list = entry.getValue();
                list.remove(key);
            }
        }


        void addPropertyToNullList(Reflected.DynamicProperty property) {
            m_listForNull.add(property);
        }

        public void addServiceProxy(ServiceProxy proxy) {
            m_listImplementedProxy.add(proxy);
        }

        public void addElementInList(Object anObject, List itsList) {
            m_mapElementsInList.put(anObject, itsList);
        }

        /**
         * Set only by manageTempSingletonObject; for other revocation infos it stays null, and the
         * removals keyed by it match nothing.
         */
        Class m_c;
        List<Reflected.DynamicProperty> m_listForNull = new LinkedList<>();
        List<ServiceProxy> m_listImplementedProxy = new LinkedList<>();
        Map<String, Map> m_mapToRemoveKey = new HashMap<>();
        List<String> m_listPorperties = new LinkedList<>();
        List<String> m_listActions = new LinkedList<>();
        LinkedList<DynamicPropertyProxy> m_listImportedProperties = new LinkedList<>();
        LinkedList<DynamicActionProxy> m_listImportedActions = new LinkedList<>();
        Map<Object, List> m_mapElementsInList = new HashMap<>();
        ReflectedObject m_ro;
    }

    /**
     * Applies only to external updates added after this call.
     */
    static void registerResourceInterceptor(IResourceUpdateInterceptor interceptor) {
        sm_setInterceptors.add(interceptor);
    }

    static Set<IResourceUpdateInterceptor> sm_setInterceptors = new HashSet<>();

    /**
     * Entries are built by chaining addPair calls and finished with endLine.
     */
    public interface ILog {
        void log(String category, String message);

        ILog addPair(String key, Object val);

        ILog endLine();
    }

    private static void initTempSingleton(ReflectedObject ro, TempObjectInfo revokeInfo) throws
            Exception {
        try {
            registerSingletoneInBuild(ro);
            for (IAdditionalUpdate IUpdate : m_listAdditionalUpdates) {
                IUpdate.UpdateObjectInContext(ro);
            }
            tryAutoInject(ro);
            tryInjectWorker(ro);
            queryStubForModelProxies(ro, revokeInfo);
            queryProxiesInjection(ro);
            populateDynamicProperties(ro, revokeInfo);
            tryConnectPropertiesReference(ro, revokeInfo);
            tryActionImplementer(ro, revokeInfo);
            tryHandlers(ro, revokeInfo);
            tryStreamHandlers(ro, revokeInfo);
            tryActionRef(ro, revokeInfo);
            queryForAsynchronousHandlers(ro, revokeInfo);

            tryMainController(ro);
            tryStateDescription(ro);
            tryFindStatePolupator(ro);
            tryFindStateChangeListener(ro);
        } finally {
            closeSingletoneBuild(ro);
        }
    }

    /**
     * The class must already be declared. The object replaces any singleton of its class, and a
     * fresh revocation info replaces any earlier one, so revokeTempObject undoes only this
     * object's registrations.
     */
    public static void manageTempSingletonObject(Object o) throws
            Exception {
        Class c = o.getClass();
        if (!m_mapClasses.containsKey(c)) {
            throw new ConfigContractViolation("class must be declared : " + o.getClass());
        }
        ReflectedObject ro = new ReflectedObject(m_mapClasses.get(c), o);
        TempObjectInfo revokeInfo = new TempObjectInfo(ro);
        revokeInfo.m_c = c;
        m_mapObjectRevokeInfo.put(c, revokeInfo);
        m_mapSingletones.put(c, ro);
        initTempSingleton(ro, revokeInfo);
    }

    /**
     * Removes the singleton and typed object by class, then undoes the registrations recorded for
     * the class, if any. The revocation info itself stays in m_mapObjectRevokeInfo.
     */
    public static void revokeTempObject(Object o) {
        Class c = o.getClass();
        m_mapSingletones.remove(c);
        m_mapTypes.remove(c);
        TempObjectInfo revoke = m_mapObjectRevokeInfo.get(c);
        if (revoke != null) {
            revoke.revoke();
        }
    }

    /**
     * Only interfaces annotated ModelEvent get an event proxy, replacing any earlier proxy for the
     * same interface.
     */
    static void tryForEventProxy(ReflectedClass rc) {
        if (rc.m_classReflected != null && rc.m_classReflected.isInterface()) {
            if (rc.m_classReflected.getAnnotation(ModelEvent.class) != null) {
                EventProxy proxy = EventProxy.newInstance(rc);
                m_mapModelEvents.put(rc.m_classReflected, proxy);
            }
        }
    }

    /**
     * Adds listeners to event proxies in three ways: the current value of each ModelEventListener
     * field, the object itself when its class is annotated, and a new instance of each annotated
     * nested class.
     */
    static void queryEventProxyInObject(ReflectedObject ro, TempObjectInfo revokeInfo) throws Exception {
        if (!ro.query(1024)) {
            List<Reflected.DynamicProperty> listFields = ro.getAnnotatedProperties(ModelEventListener.class);
            for (Reflected.DynamicProperty dp : listFields) {
                Reference implementer = new Reference(dp.get());
                Class clType = dp.getType();
                tryAttachEventImplementer(implementer, clType, revokeInfo);
            }
            ModelEventListener stub = (ModelEventListener) ro.getReflectedClass().getAnnotation(ModelEventListener.class);
            if (stub != null) {
                tryAttachEventImplementer(ro.getReflectedInstance(), ro.getReflectedClass(), revokeInfo);
            }
            Class[] nested = ro.m_reflectedDef.m_arrNested;
            for (Class cl : nested) {
                if(cl.getName().contains("SoftKeyEventListener")){

                }
                ModelEventListener stub1 = (ModelEventListener) cl.getAnnotation(ModelEventListener.class);
                if (stub1 != null) {
                    tryAttachEventImplementer(cl, revokeInfo);
                }
            }
            ro.addFlag(1024);
        }
    }

    /**
     * Same search as findServiceProxy: for a concrete class, the first direct interface with a
     * proxy; for an interface, itself. There is no name override, and the call throws when nothing
     * matches.
     */
    static EventProxy findEventProxy(Class clType) throws ConfigContractViolation {
        EventProxy proxy = null;
        if (!clType.isInterface()) {
            Class[] interfaces = clType.getInterfaces();
            for (Class clInterface : interfaces) {
                proxy = m_mapModelEvents.get(clInterface);
                if (proxy != null) {
                    break;
                }
            }
        } else {
            proxy = m_mapModelEvents.get(clType);
        }
        if (proxy == null) {
            throw new ConfigContractViolation("cannot find porxy 4 stub " + clType);
        }
        return proxy;
    }

    /**
     * The implementer must be castable to the event interface. Any failure while casting or adding
     * it is rethrown as ConfigContractViolation.
     */
    static void tryAttachEventImplementer(Reference implementer, Class clType, TempObjectInfo revokeInfo) throws ConfigContractViolation {
        EventProxy proxy = findEventProxy(clType);
        Object m_Interface = proxy.m_Interface;
        try {

            implementer.cast(proxy.m_reflected.m_classReflected);
            proxy.addInstance(implementer, revokeInfo);


        } catch (Exception e) {
            throw new ConfigContractViolation(e, "wrong implementer ");
        }
    }

    /**
     * Adds a new instance only for a registered nested class that is not a top-level managed
     * class; a missing proxy still throws first.
     */
    static void tryAttachEventImplementer(Class clType, TempObjectInfo revokeInfo) throws Exception {
        EventProxy proxy = findEventProxy(clType);
        Object m_Interface = proxy.m_Interface;
        ReflectedClass rc = m_mapClasses.get(clType);
        if (rc == null) {
            ReflectedClass rc1 = m_mapNestedClassses.get(clType);
            if (rc1 != null) {
                Object o = rc1.createInstance(m_mapProperties, m_mapTypes, m_mapWorkerRole);
                ReflectedObject ro = new ReflectedObject(rc1, o);
                proxy.addInstance(ro.getReflectedInstance(), revokeInfo);
            }
        }
    }

    /**
     * Each InjectEvent property receives the event interface registered for its declared type.
     * Types without an event proxy are left unchanged, and set failures are printed.
     */
    static void tryInjectEvent(ReflectedObject ro) {
        if (!ro.query(512)) {
            List<Reflected.DynamicProperty> listInjectors = ro.getAnnotatedProperties(InjectEvent.class);
            EventProxy proxy;
            for (Reflected.DynamicProperty dp : listInjectors) {
                Class c = dp.getType();
                proxy = m_mapModelEvents.get(c);
                if (proxy != null) {
                    try {
                        dp.set(proxy.m_Interface);
                    } catch (ReflectedClass.CallExceptionWrapper e) {
                        e.printStackTrace();
                    }
                }
            }
            ro.addFlag(512);
        }
    }
}
