package CyleVel.com;

/**
 * Where a motion vector points: the base sector (0 is the center, 1 to 8 go counterclockwise
 * from east, so 1 is right, 3 up, 5 left and 7 down), the ring it reached (its weight, 1 for the
 * first ring) and the full value, the base sector counted over all rings.
 */
public class SectorInfo
{
	public int miBaseSector;
	public int m_iWeight;
	public int miFullValue;

	public SectorInfo(int iBaseSector, int iWeight, int iFullValue)
	{
		miBaseSector = iBaseSector;
		m_iWeight = iWeight;
		miFullValue = iFullValue;
	}
}
