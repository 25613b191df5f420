/*
 * Axis-aligned rectangle stored as a top-left corner plus width and height, from which edges,
 * centre and diagonal are computed on each call. Stretch and Transform rescale the size around the
 * current centre, so the middle stays put while the corner shifts. StrecthClone applies Stretch to
 * a copy and leaves the original unchanged.
 */
package CyleVel.com.interactions;

public class rectangle
{
    double m_iWidth = 0;
    double m_iHeight = 0;
    double m_iXUpper = 0;
    double m_iYUpper = 0;

    public rectangle(double XLeft, double YTop, double W, double H)
    {
        m_iWidth = W;
        m_iHeight = H;
        m_iXUpper = XLeft;
        m_iYUpper = YTop;
    }

    public rectangle(Point2D pt, double W, double H)
    {
        m_iWidth = W;
        m_iHeight = H;
        m_iXUpper = pt.x;
        m_iYUpper = pt.y;
    }

    public void setWidth(int i)
    {
        m_iWidth = i;
    }

    public void setHight(int i)
    {
        m_iHeight = i;
    }

    /**
     * Places the corner at pt as an absolute position rather than an offset, keeping width and
     * height.
     */
    public void Move(Point2D pt) { m_iXUpper = pt.x; m_iYUpper = pt.y; }

    public double getLeft()
    {
        return m_iXUpper;
    }

    public double getRight()
    {
        return m_iXUpper + m_iWidth;
    }

    public double getTop()
    {
        return m_iYUpper;
    }

    /**
     * Bottom is top plus height, so with a positive height it has the larger y.
     */
    public double getBottom()
    {
        return m_iYUpper + m_iHeight;
    }

    public double getWidth()
    {
        return m_iWidth;
    }

    public double getHeight()
    {
        return m_iHeight;
    }

    protected Object clone()
    {
        return new rectangle(m_iXUpper, m_iYUpper, m_iWidth, m_iHeight);
    }

    public Object Clone()
    {
        return clone();
    }

    public Point2D getMiddle()
    {
        return new Point2D(m_iXUpper + m_iWidth / 2d, m_iYUpper + m_iHeight / 2d);
    }

    public void Stretch(double dScale)
    {
        // The centre is read before scaling because the corner is recomputed from it; e.g. a 10x4
        // box at (0,0) scaled by 2 becomes 20x8 at (-5,-2), with its centre still at (5,2).
        Point2D pt = getMiddle();
        m_iWidth *= dScale;
        m_iHeight *= dScale;
        m_iXUpper = pt.x - m_iWidth / 2d;
        m_iYUpper = pt.y - m_iHeight / 2d;
    }

    public double diagonal()
    {
        return Math.sqrt(m_iWidth * m_iWidth + m_iHeight * m_iHeight);
    }

    public rectangle StrecthClone(double dScale)
    {
        rectangle r = (rectangle)clone();
        r.Stretch(dScale);
        return r;
    }

    public void Transform(double dScaleX, double dScaleY)
    {
        // Same as Stretch but with separate factors per axis, so the aspect ratio can change.
        Point2D pt = getMiddle();
        m_iWidth *= dScaleX;
        m_iHeight *= dScaleY;
        m_iXUpper = pt.x - m_iWidth / 2d;
        m_iYUpper = pt.y - m_iHeight / 2d;
    }
};
