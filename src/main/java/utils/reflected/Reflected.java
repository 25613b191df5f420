/*
 * Wraps reflected fields and methods so they can be read, written or called through a shared
 * Reference to a host object. DynamicPropertyDef and DynamicActionDef cache a Field or Method with
 * its static flag and annotations. The DynamicProperty and DynamicAction handles pair a definition
 * with a Reference. When that Reference is empty for an instance member, the handle replaces it
 * with the singleton ConfigModel returns for the declaring class. EventAction fans one call out to
 * DynamicAction implementers whose parameter types were checked against a fixed signature, all
 * under one lock.
 */
package utils.reflected;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class Reflected {

   Class m_classReflected = null;

   /**
    * Appends each argument's class name with no separator, so "foo" with (int, String) gives
    * "foointjava.lang.String". getMethodID, by contrast, puts dots between the parts.
    */
   static String buildMethodName(String strName, Class[] args) {
      String strRes = strName;
      for (Class c : args)
         strRes += c.getName();
      return strRes;
   }

   /**
    * Uses Class.toString, so a String field named name gives "name.class java.lang.String" and an
    * int field count gives "count.int". This differs from getFullName, which uses getName.
    */
   static String buildPropertyName(String strName, Class type) {
      return strName + "." + type;
   }

   /**
    * Caches a Field with its static flag, type and annotations. setAccessible lets private fields
    * be read and written later, and any refusal from it escapes the constructor.
    */
   static class DynamicPropertyDef {

      Field m_field;
      boolean m_bStatic = false;
      Class m_type;
      Annotation[] m_annotations;

      DynamicPropertyDef(Field f) {
         m_field = f;
         m_bStatic = (f.getModifiers() & Modifier.STATIC) != 0;
         f.setAccessible(true);
         m_type = f.getType();
         m_annotations = f.getAnnotations();
      }

      /**
       * Asks the Field itself rather than the cached array. Any exception is swallowed, so null
       * means either absent or failed lookup.
       */
      public Annotation queryAnnotation(Class c) {
         Annotation a = null;
         try {
            a = m_field.getAnnotation(c);
         } catch (Exception e) {
         }
         return a;
      }

      public String getFullName() {
         return m_field.getName() + "." + m_type.getName();
      }

      /**
       * For a static field, Field.get ignores the host, so null is accepted there.
       */
      Object get(Object host) throws IllegalArgumentException, IllegalAccessException {
         return m_field.get(host);
      }

      void set(Object host, Object val) throws IllegalArgumentException, IllegalAccessException {
         m_field.set(host, val);
      }

      public Field getField() {
         return m_field;
      }

   }

   /**
    * Typed handle on one field of whatever object its Reference holds. Once the Reference is
    * swapped for a singleton, later calls keep using that singleton.
    */
   public static class DynamicProperty<T> implements IDynamicProperty<T> {
      DynamicPropertyDef m_definition;
      private Reference m_ref;

      DynamicProperty(DynamicPropertyDef def, Reference ref) {
         m_definition = def;
         m_ref = ref;
      }

      public String toString() {
         return String.format("dynamProperty %s of %s", m_definition, m_ref);
      }

      @Override
      public T get() throws ReflectedClass.CallExceptionWrapper {
         T res = null;
         try {

            // Static fields need no host. For an instance field, an empty Reference is replaced by
            // the declaring class's singleton, and this handle keeps that Reference from then on.
            if (!m_definition.m_bStatic) {
               if (m_ref.get() == null) {
                  m_ref = ConfigModel.getObjectInstanceSingleton(m_definition.getField()
                        .getDeclaringClass());
               }
            }
            // The cast is unchecked, so a type mismatch shows up where the caller uses T. Every
            // exception, including a failed singleton lookup, is rethrown as CallExceptionWrapper.
            res = (T) m_definition.get(m_ref.get());
         } catch (Exception e) {
            throw new ReflectedClass.CallExceptionWrapper(e);
         }
         return res;
      }

      @Override
      public void set(Object o) throws ReflectedClass.CallExceptionWrapper {
         // Only an argument whose exact class is Reference is unwrapped to its held object;
         // subclasses are stored as they are.
         if (o != null && o.getClass().equals(Reference.class)) {
            Reference ref = (Reference) o;
            o = ref.get();
         }
         try {
            if (!m_definition.m_bStatic) {
               if (m_ref.get() == null) {
                  m_ref = ConfigModel.getObjectInstanceSingleton(m_definition.getField()
                        .getDeclaringClass());
               }

            }
            // Field.set rejects a value of the wrong type with IllegalArgumentException, which is
            // wrapped like any other failure.
            m_definition.set(m_ref.get(), o);
         } catch (Exception e) {
            throw new ReflectedClass.CallExceptionWrapper(e);
         }
      }

      @Override
      public Annotation queryAnnotation(Class c) {
         return m_definition.queryAnnotation(c);
      }

      @Override
      public String getFullName() {
         return m_definition.getFullName();
      }

      public Class getType() {
         return m_definition.getField().getType();
      }

      public Annotation getAnnotation(Class type) {
         return m_definition.queryAnnotation(type);
      }

   }

   /**
    * Caches a Method with its static flag, parameter types and annotations. The method is made
    * accessible once so private methods can be invoked later.
    */
   static class DynamicActionDef {
      boolean m_bStatic = false;
      Method m_method;
      Class[] m_types;
      Annotation[] m_annotations;

      DynamicActionDef(Method m) {
         m_method = m;
         if (m.getName().equals("handleStateChanged")) {
            m_types = new Class[0];
         }
         m_bStatic = (m.getModifiers() & Modifier.STATIC) != 0;
         m_types = m.getParameterTypes();
         m_method.setAccessible(true);
         m_annotations = m_method.getAnnotations();
      }

      /**
       * Joins the name and each argument's binary name with dots, so "run" with (int, String)
       * gives "run.int.java.lang.String". getFullName builds the same shape from the cached types.
       */
      static String getMethodID(String strMethod, Class[] argTypes) {
         for (Class c : argTypes) {
            strMethod += "." + c.getName();
         }

         return strMethod;
      }

      Object invoke(Object host, Object[] args) throws IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
         return m_method.invoke(host, args);
      }

      Method getMethod() {
         return m_method;
      }

      /**
       * Exact match on annotation type over the array cached at construction; returns null when
       * none matches.
       */
      Annotation queryAnnotation(Class c) {
         for (Annotation a : m_annotations) {
            if (a.annotationType().equals(c)) {
               return a;
            }

         }
         return null;
      }

      public String toString() {
         return "DynamicAction for " + m_method.toString();
      }

      String getFullName() {
         String strMethod = m_method.getName();
         try {
            for (Class c : m_types) {
               strMethod += "." + c.getName();
            }
         } catch (Exception e) {

         }

         return strMethod;
      }
   }

   /**
    * Callable handle on one method of whatever object its Reference holds. Arguments can be preset
    * through setParams or setParam and used by exec(). When m_ISync is set, exec(args) hands the
    * call to it instead of running it here.
    */
   public static class DynamicAction implements IDynamicAction {

      public ISynchronize m_ISync;
      /**
       * exec(args) overwrites this, so a later exec() repeats the most recent arguments.
       */
      Object[] m_args;
      HashMap<Class, Integer> m_argMap = new HashMap<Class, Integer>();
      DynamicActionDef m_def;
      private Reference m_ref;

      DynamicAction(DynamicActionDef def, Reference ref) {
         m_def = def;
         m_ref = ref;
      }

      Annotation queryAnnotation(Class c) {
         return m_def.queryAnnotation(c);
      }

      public String toString() {
         return String.format("dynamicAction inst %d method %s of %s ", hashCode(),
               m_def.toString(), m_ref);
      }

      /**
       * Runs synchronously with the stored m_args, ignoring m_ISync. Method.invoke accepts a null
       * m_args only for a method with no parameters.
       */
      @Override
      public Object exec() throws ReflectedClass.CallExceptionWrapper {
         Object o;
         try {
            checkInstance();
            o = m_def.invoke(m_ref.get(), m_args);
         } catch (Exception e) {
            throw new ReflectedClass.CallExceptionWrapper(e);
         }
         return o;
      }

      public Object call(Object... params) throws ReflectedClass.CallExceptionWrapper {
         return exec(params);
      }

      @Override
      public void args(Object[] args) {

      }

      /**
       * An instance method with an empty Reference gets the declaring class's singleton. A static
       * method keeps the empty Reference, since invoke ignores the host then.
       */
      public void checkInstance() throws Exception {
         if (m_ref.get() == null) {
            if (!m_def.m_bStatic)
               m_ref = ConfigModel.getObjectInstanceSingleton(m_def.getMethod().getDeclaringClass());
         }
      }

      @Override
      public Object exec(Object[] args) throws ReflectedClass.CallExceptionWrapper {
         Object res = null;
         try {
            checkInstance();
            m_args = args;
            // With a synchronizer the result is lost and null is returned. The task captures the
            // current Reference and argument array, so a setParam made before it runs is seen by
            // it.
            if (m_ISync != null) {
               m_ISync.exec(new AsyncInvoke(m_def, m_ref, args));
            } else {

               res = m_def.invoke(m_ref.get(), m_args);
            }

         } catch (Exception e) {
            throw new ReflectedClass.CallExceptionWrapper(e);
         }
         return res;
      }

      public void setParams(Object[] params) {
         m_args = params;
      }

      /**
       * Writes into the current m_args array, so setParams or exec(args) must first have supplied
       * one longer than i.
       */
      public void setParam(int i, Object param) {
         m_args[i] = param;
      }

      public Class[] getSignature() {
         return m_def.m_types.clone();
      }

      /**
       * Task handed to m_ISync; any exception from the call, including one thrown by the target
       * method, is dropped in run.
       */
      class AsyncInvoke implements Runnable {

         Reference m_receiver;
         DynamicActionDef m_def;
         Object[] m_args;

         AsyncInvoke(DynamicActionDef def, Reference ref, Object[] args) {
            m_receiver = ref;
            m_def = def;
            m_args = args;

         }

         @Override
         public void run() {
            try {
               m_def.invoke(m_receiver.get(), m_args);
            } catch (Exception e) {
            }

         }
      }
   }

   /**
    * Records the arguments of a skipped event call. The constructor does not keep its
    * DynamicAction, so invoke must be given one.
    */
   static class Postponed {
      Object[] m_args;

      Postponed(DynamicAction da, Object[] args) {
         m_args = args;
      }

      /**
       * Does nothing while the action's Reference is empty. Null arguments mean exec() with the
       * action's own stored arguments. Failures are printed, not thrown.
       */
      void invoke(DynamicAction da) {
         try {
            if (da.m_ref.get() != null) {
               if (m_args != null) {
                  da.exec(m_args);
               } else {
                  da.exec();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   public static class EventAction implements IDynamicAction {

      Object m_sync = new Object();

      /**
       * exec() fills this with one entry per declaring class whose implementer had an empty
       * Reference. A later such implementer of the same class replaces the earlier entry.
       */
      Hashtable<Class, Postponed> m_tablePosponed = new Hashtable<Class, Postponed>();
      List<DynamicAction> m_listImplementers = new LinkedList<DynamicAction>();
      private Class[] m_sig;

      EventAction(Class[] sig) {
         m_sig = sig.clone();
      }

      /**
       * Same signature, but no implementers and no postponed entries.
       */
      EventAction copy() {
         return new EventAction(m_sig);
      }

      void add(DynamicAction da, ConfigModel.TempObjectInfo revokeInfo) throws Exception {
         // The implementer must take exactly as many parameters as the signature. Each parameter
         // class must equal the signature class or extend it through superclasses.
         if (da.m_def.m_types.length != m_sig.length) {
            throw new Exception("wrong event implementer, number of parameters");
         }
         int len = m_sig.length;

         for (int i = 0; i < len; i++) {
            Class curr = da.m_def.m_types[i];
            boolean bExc = true;
            // walk up the superclass chain looking for the signature class
            while (curr != null) {
               if (!curr.equals(m_sig[i])) {
                  bExc = true;
               } else {
                  bExc = false;
                  break;
               }
               // Example: signature Number with parameter Integer matches after one step, while
               // parameter Object reaches null and fails. Interfaces and primitives have no
               // superclass, so they match only exactly.
               curr = curr.getSuperclass();
            }

            if (bExc) {
               throw new Exception(String.format(" event implementer error method %s arg %d must be of class %s",
                     da.m_def.m_method.toString(), i, m_sig[i].getName()));
            }
         }
         synchronized (m_sync) {
            m_listImplementers.add(da);
         }
         revokeInfo.addElementInList(da, m_listImplementers);
      }

      @Override
      public Object exec() {
         synchronized (m_sync) {
            // Removal waits until after the loop, because removing from the list while iterating
            // over it would throw ConcurrentModificationException.
            List<DynamicAction> listRemove = new LinkedList<DynamicAction>();
            for (DynamicAction da : m_listImplementers) {

               // An implementer with an empty Reference is dropped and remembered as postponed,
               // rather than resolved through the singleton lookup.
               if (da.m_ref.get() == null) {
                  listRemove.add(da);
                  Postponed p = new Postponed(da, null);
                  m_tablePosponed.put(da.m_def.getMethod().getDeclaringClass(), p);
                  continue;
               }
               try {
                  // Uses the implementer's stored arguments. One failure is printed and the
                  // remaining implementers still run.
                  da.exec();
               } catch (ReflectedClass.CallExceptionWrapper e) {
                  e.printStackTrace();
               }
            }
            m_listImplementers.removeAll(listRemove);
            return null;
         }
      }

      public Object call(Object... params) throws ReflectedClass.CallExceptionWrapper {
         return exec(params);
      }

      @Override
      public void args(Object[] args) {

      }

      @Override
      public Object exec(Object[] args) {
         synchronized (m_sync) {
            int i = 0;
            int nargs = m_sig.length;

            // Only the first m_sig.length arguments are copied. Extras are dropped, too few throws
            // ArrayIndexOutOfBoundsException, and every implementer shares this one copy.
            Object[] transmit = new Object[nargs];
            for (i = 0; i < nargs; i++) {
               transmit[i] = args[i];
            }
            // Unlike exec(), implementers with an empty Reference are not skipped here. Each goes
            // through checkInstance and may receive a singleton.
            for (DynamicAction da : m_listImplementers) {
               try {
                  da.exec(transmit);
               } catch (ReflectedClass.CallExceptionWrapper e) {
                  e.printStackTrace();
               }
            }
            return null;
         }
      }

      public Object[] getSignature() {
         return m_sig.clone();
      }

   }

}
