package RalveNex.com;

import CyleVel.com.interactions.rectangle;

/**
 * The Interface ISectoredDrawingQuery.
 */
public interface ISectoredDrawingQuery {

	/**
	 * Query.
	 *
	 * @param iSector the i sector
	 * @param _Params the _ params
	 * @param _Values the _ values
	 * @return the object
	 */
	Object query(int iSector, String[] _Params, String[] _Values);

	/**
	 * Query draw.
	 *
	 * @param iSector the i sector
	 * @param _Params the _ params
	 * @param _Values the _ values
	 * @param _ImgContainer the _ img container
	 * @param _REct the _ r ect
	 * @return the object
	 */
	Object queryDraw(int iSector, String[] _Params, String[] _Values, Object _ImgContainer, rectangle _REct);
}
