/*
 * Contract for finding or creating a value along a key path, starting at index from.
 */
package CyleVel.com.utils.reduce;

public interface IQueryCreateKey
{
    Object queryCreate(Object [] query, int from, ICreator [] creators);
}
