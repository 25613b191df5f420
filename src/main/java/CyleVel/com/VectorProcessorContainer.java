package CyleVel.com;

/**
 * Holds the vector processor that turns the angle and length of a motion into a sector. The
 * default processor splits the plane into a center circle and eight 45 degree sectors around it,
 * in rings of the level radius.
 */
public class VectorProcessorContainer
{
	static final int SECTORS = 8;

	IVectorProcess m_IVectorProcess = new SectorProcess();

	/**
	 * Angles are in radians as MotionControlBase computes them: 0 is east, PI/2 north.
	 */
	static class SectorProcess implements IVectorProcess
	{
		double m_dRadius = 0;
		double m_dCenterRadius = 20;
		double m_dLevelRadius = 100;

		@Override
		public SectorInfo getSectorInfo(double Azimuth, double DistC)
		{
			if (DistC < m_dCenterRadius)
				return new SectorInfo(0, 1, 0);

			double dStep = 2 * Math.PI / SECTORS;
			// Each sector is centered on its direction, so sector 1 spans -22.5 to 22.5 degrees.
			int iSector = (int)Math.floor((Azimuth + dStep / 2) / dStep);
			iSector = ((iSector % SECTORS) + SECTORS) % SECTORS + 1;
			int iWeight = 1 + (int)((DistC - m_dCenterRadius) / m_dLevelRadius);
			return new SectorInfo(iSector, iWeight, iSector + (iWeight - 1) * SECTORS);
		}

		@Override
		public SectorInfo getSectorInfo(int R, double Phi)
		{
			return getSectorInfo(Phi, R);
		}

		@Override
		public void setRadius(double AValue)
		{
			m_dRadius = AValue;
		}

		@Override
		public double getLevelRadius()
		{
			return m_dLevelRadius;
		}

		@Override
		public void setLevelRadius(double AValue)
		{
			m_dLevelRadius = AValue;
		}

		@Override
		public double getCenterRadius()
		{
			return m_dCenterRadius;
		}

		@Override
		public void setCenterRadius(double AValue)
		{
			m_dCenterRadius = AValue;
		}
	}
}
