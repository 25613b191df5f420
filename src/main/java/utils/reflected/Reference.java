/*
 * Mutable holder around an ExportedReference. get and set are synchronized on this holder, cast
 * replaces the held object with itself checked against a target class, and isNull tests it for
 * null.
 */
package utils.reflected;

class Reference {

   ExportedReference m_export = new ExportedReference<Object>();

   @Override
   public String toString() {
      return String.format(" Reference %d of object %s ", hashCode(), m_export.m_ref);
   }

   public synchronized Object get() {
      return m_export.get();
   }

   synchronized void set(Object o) {
      m_export.set(o);
   }

   Reference(Object o) {
      m_export.set(o);
   }

   void cast(Class classTarget) {
      m_export.m_ref = classTarget.cast(m_export.m_ref);
   }
   
   public boolean isNull() {
      return m_export.m_ref == null;
   }

}
