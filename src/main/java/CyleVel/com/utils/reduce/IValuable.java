/*
 * Anything that reports an integer value, which the containers use for ranking.
 */
package CyleVel.com.utils.reduce;

public interface IValuable
{
    int value();
}
