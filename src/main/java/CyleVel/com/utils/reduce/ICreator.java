/*
 * Factory callback whose create returns a new object to store on demand.
 */
package CyleVel.com.utils.reduce;

public interface ICreator
{
    Object create();
}
