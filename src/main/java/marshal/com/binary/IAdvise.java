/*
 * Supplies the class domain for a class; MarshallingMaster.Advise registers missing ones.
 */
package marshal.com.binary;

interface IAdvise {
	IMarshalClassDomain advise(Class c);
}
