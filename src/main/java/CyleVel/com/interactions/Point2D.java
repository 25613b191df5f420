/*
 * Mutable point with public double coordinates that offers Euclidean distance and copying, plus
 * negation and an integer move that change it in place.
 */
package CyleVel.com.interactions;

public   class Point2D
{
    public double x = 0;
    public double y = 0;

    public   Point2D(double iX, double iY)
    {
        x = iX;
        y = iY;

    }

    public   Point2D(Point2D src)
    {
        x = src.x;
        y = src.y;

    }

    public double distance(Point2D pt)
    {
        return Math.sqrt( (pt.x - x)*(pt.x - x) + (pt.y - y) * (pt.y - y));
    }

    public Point2D copy()
    {
        return new Point2D(x, y);
    }

    void Negate()
    { x *= -1d; y *= -1d; }

    /**
     * The offsets are ints, so this move can only shift by whole units.
     */
    void Move(int iX, int iY) { x += iX; y += iY; }
}
