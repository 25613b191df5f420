/*
 * Maps polar input, either azimuth with distance or integer radius with angle, to a SectorInfo,
 * with settable radius, level and center radii.
 */
package CyleVel.com;

public interface IVectorProcess {
SectorInfo getSectorInfo( double Azimuth , double DistC);
public SectorInfo getSectorInfo(int R, double Phi );
public void setRadius( double AValue );
public double getLevelRadius();
public void setLevelRadius( double AValue );
public double getCenterRadius();
public void setCenterRadius( double AValue );

}
