package RalveNex.com;

import CyleVel.com.IImageProvider;

import java.io.InputStream;

/**
 * The Interface IVirtualSectoredDrawingSetup.
 */
public interface IVirtualSectoredDrawingSetup {
	
	/**
	 * Sets the image provider.
	 *
	 * @param iImageProvider the new image provider
	 */
	void SetImageProvider(IImageProvider iImageProvider);
	
	/**
	 * Grab image.
	 *
	 * @param iStream the i stream
	 */
	void GrabImage(InputStream iStream);
	
	/**
	 * Update.
	 */
	void Update();
	
	/**
	 * Sets the sector.
	 *
	 * @param iSec the new sector
	 */
	void SetSector(int iSec);

	/**
	 * Adds the constraint AND.
	 *
	 * @param _sKey the key
	 * @param _sValue the value
	 * @throws Exception the exception
	 */
	void AddConstraintAND(String _sKey, String _sValue) throws Exception;
	
	/**
	 * Adds the constraint OR.
	 *
	 * @param _sKey the key
	 * @param _sValue the value
	 * @throws Exception the exception
	 */
	void AddConstraintOR(String _sKey, String _sValue) throws Exception;
}
