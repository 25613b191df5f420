/*
 * Empty class with no members.
 */
package CyleVel.com;

public class PersistedPolygram {

}
