/*
 * Describes one stored setting: its value class, current value, a setter and a default value.
 */
package TelvaVel.connector.com;

public interface IPersistedValue {
    @SuppressWarnings("rawtypes")
    Class type();
    Object get();
    void set(Object o);
    Object getDefault();
}
