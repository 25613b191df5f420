/*
 * Contract answering a query keyed by a Class with any object.
 */
package marshal.com;

public interface IQuerySink {
	Object query(Class c);
}
