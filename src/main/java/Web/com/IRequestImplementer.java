/*
 * An HTTP request: set the server, optionally add headers, execute with parameters to get a
 * response stream, read the response headers, then recycle.
 */
package Web.com;

import java.io.InputStream;
import java.util.Map;

public interface IRequestImplementer {
	void setServer(String sServer);
        InputStream execute(Map<String,String> parameters);
        void recycle();
        void	headers(Map<String,String> dictionary);
         String error();
	void setAdditionalHeaders(Map<String, String> dictionary);
};
