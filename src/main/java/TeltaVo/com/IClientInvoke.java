package TeltaVo.com;

import java.io.OutputStream;

/*
 * simple interfacing to the message system 
 */

public interface IClientInvoke 
{
	/** initialize high level data-side with rawdata contents 
	 * @param content byte raw contents to be interpreted by host 
	 */
	void set_Content( String content );
	
	/** specifies file to launch 
	 * @param sURI system specific URI
	 * @param mime mime type of the file
	 * @return result  
	 */
	boolean set_FileToContent( String sURI, 
			String mime );
	
	/** send data  to the file factory 
	 * @param query query string initializing  factory  
	 *  @param out opened stream 
	 *  @return bool representing the result of the operation 
	 */
	boolean set_DataToContent( String query, OutputStream out );
	
	/**
	 * @return the currently recognized word
	 */
	String get_CurrentWord();
	
	/**
	 * enables the visualization 
	 */
	void visualize();

	/**
	 * disables visualization for the current object 
	 */
	void hide();
}
