/*
 * Builds HTTP POST requests with the Apache HttpClient API. preparePost returns a Post, which
 * sends its parameters as a URL-encoded form; PostOneLevelXML overrides execute to send them as a
 * flat XML body. setServer must come first because it creates the HttpPost that execute fills and
 * sends. headers and recycle then read and release the response kept from the last execute.
 */
package Web.com;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WebAssistance {
   public IRequestImplementer preparePost(){
       return new Post();
        }

  
class Request
{
    String m_sServer;
        /**
         * Each Request creates its own DefaultHttpClient; clients are not shared between
         * instances.
         */
        HttpClient m_client=new DefaultHttpClient();
        public Request() {
            m_sServer="";
      }

};

class Post extends Request implements IRequestImplementer
{
        HttpPost m_Post;
        HttpEntity m_ResultEntity;
        HttpResponse m_rsp;
        Header[] m_arrResponseHeaders;
        /**
         * setAdditionalHeaders stores the caller's map by reference, so changes the caller later
         * makes to that map show up in the next execute.
         */
        Map<String, String> m_dictAdditionalHeaders = new HashMap<String,String>();
	//TODO:getter and setter
	@Override public InputStream execute(Map<String,String> parameters){
		InputStream RetStream=null;	
	try{
        ArrayList<NameValuePair> reqParam =new ArrayList<NameValuePair>();
	Iterator<Map.Entry<String,String>> itParams = parameters.entrySet().iterator();
	while(itParams.hasNext())
	{
        Map.Entry<String,String> e = itParams.next();
        String sKey = e.getKey();
        String sValue = e.getValue();
	// Parameters with null or empty values are dropped: {"q":"x","p":""} sends only q=x.
	if(sValue==null || sValue.length()==0) 
	continue;
        NameValuePair parameter = new BasicNameValuePair(sKey, sValue);
        reqParam.add(parameter);
	}
        // Its constructor can throw UnsupportedEncodingException, which the outer catch handles.
        UrlEncodedFormEntity Encoded = new UrlEncodedFormEntity(reqParam);
        m_Post.setEntity(Encoded);
	try{
        Iterator<Map.Entry<String,String>> itHeaders=m_dictAdditionalHeaders.entrySet().iterator();
	while(itHeaders.hasNext())
	{
        Map.Entry<String,String> e = itHeaders.next();
        m_Post.addHeader(e.getKey(), e.getValue());
	}
	}catch(Exception ex){ex.printStackTrace();}
        m_Post.getAllHeaders();
        // m_Post is null until setServer runs; any exception here is printed and the method
        // returns null, so callers must handle a null stream.
        m_rsp=m_client.execute(m_Post);
        m_ResultEntity=m_rsp.getEntity();
        m_arrResponseHeaders = m_rsp.getAllHeaders();
        // The stream belongs to the response entity; recycle consumes that entity, so read the
        // stream before calling recycle.
        RetStream		=	m_ResultEntity.getContent();
	}catch(Exception ex){ex.printStackTrace();}//TODO
	return RetStream;
	}
	//TODO:getter and setter
        @Override public void setServer(String sServer) {
		m_sServer=sServer;
       		// Each call replaces the HttpPost, which discards any entity and headers set on the
       		// previous one.
       		m_Post=new HttpPost(m_sServer);
		}
        @Override public String error(){return null;}//TODO
        @Override public void recycle(){
		try{
		// This needs an earlier execute; otherwise m_ResultEntity is null, and only IOException is
		// caught here.
		m_ResultEntity.consumeContent();
		m_rsp=null;
		}catch(IOException io) 
		{ io.printStackTrace();}
	}//TODO
	@Override public void	headers(Map<String,String> dictionary)
	{
		try{
		// Header names are stored in lower case, for example "Content-Type" becomes
		// "content-type". A later duplicate name overwrites an earlier one. Before any execute the
		// array is null, the exception is swallowed, and dictionary is left unchanged.
		int iL=m_arrResponseHeaders.length;
		for (int i=0;i<iL;i++)
		dictionary.put(m_arrResponseHeaders[i].getName().toLowerCase(), m_arrResponseHeaders[i].getValue());
		}catch(Exception ex){};

	}
	@Override public void setAdditionalHeaders(Map<String, String> dictionary) {
		m_dictAdditionalHeaders = dictionary;
		} 
};

class PostOneLevelXML extends Post implements IRequestImplementer
{
    StringBuilder m_helper = new StringBuilder();
    @Override public InputStream execute(Map<String,String> parameters){
    InputStream RetStream=null;
	try{
    // The builder is reused, so it is cleared first; otherwise a second execute would repeat the
    // earlier body.
    m_helper.setLength(0);
    m_helper.append("<sk_request>");
    Iterator<Map.Entry<String,String>> it = parameters.entrySet().iterator();
    while(it.hasNext())
    {
    Map.Entry<String,String> entry = it.next();
    String strKey=entry.getKey();
    String sValue=entry.getValue();
    // escape markup characters so values cannot inject XML elements
    if(sValue!=null)
    sValue=sValue.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
    // Key "a" with value "x<y" gives <a>x&lt;y</a>; a null value prints as "null". Keys are not
    // escaped.
    String sAdd = String.format("<%s>%s</%s>",strKey,sValue,strKey);
    m_helper.append(sAdd);
    }
    m_helper.append("</sk_request>");
    // Execute the request.
    m_Post.setEntity(new StringEntity(m_helper.toString()));
    m_rsp=m_client.execute(m_Post);
    m_ResultEntity=m_rsp.getEntity();
    m_arrResponseHeaders = m_rsp.getAllHeaders();
    // Process the response.
    RetStream		=	m_ResultEntity.getContent();
	}catch(Exception ex){}//TODO
	return RetStream;
    
	}   
}

};
