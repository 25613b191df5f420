/*
 * Builds an in-memory XML tree and reads one from SAX events. XMLTag keeps a name, a text value,
 * attributes and child tags keyed by name; it can find a node by a path of names and print itself
 * as XML. HelpParsingXmlBytes fills a root tag supplied by the caller. It keeps open ancestors on
 * a stack, so each start event descends into a child and each end event returns to the parent.
 */
package TeltaVo.com;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommonXMLParseUtils 
{
	/**
	 * XML Tag 
	 * 
	 * provides interface to mapping data to XML Tag, or from XML Tag (after parse)
	 */	
	public static class XMLTag implements TeltaVoClient.IXMLTag
	{
		/**
		 * Child tags are keyed by element name, so through addTag, sibling elements that share a
		 * name collapse into one XMLTag.
		 */
		Hashtable<String,XMLTag> m_Tags;
		Hashtable<String,String> m_Attributes;
		String m_sName;
		String m_sValue;
		
		protected XMLTag()
		{
			super();
			m_Tags = new Hashtable<String,XMLTag>();
			m_Attributes = new Hashtable<String,String>();
		}
		
		protected XMLTag( String sName )
		{	
			super();
			m_Tags = new Hashtable<String,XMLTag>();
			m_Attributes = new Hashtable<String, String>();
			m_sName = sName;
			m_sValue = "";
		}
		
		TeltaVoClient.IXMLTag query( String [] path )
		{
			return query( this, 0, path );
		}	 
		
		//recoursive search of a node
		protected TeltaVoClient.IXMLTag query( TeltaVoClient.IXMLTag where, int index, String [] arrWhat )
		{
			// Depth-first match: arrWhat[index] must equal the name of where, ignoring case, and a
			// null or empty segment skips that check. Example: the path {"root","item"} on a tag
			// named ROOT matches at index 0, then each child is tried at index 1 in Hashtable
			// order and the first non-null result is returned.
			TeltaVoClient.IXMLTag Res = null;
			if( index < arrWhat.length && arrWhat[ index ] != null && arrWhat[ index ].length() > 0 )
			{ 
				if( arrWhat[ index ].equalsIgnoreCase ( where.getName() ) )
					Res = where;
				else return null;
			} 
	
			if ( ( index + 1 ) < arrWhat.length ) 
			{
				// The cast requires each node below the starting tag to be an XMLTag.
				Enumeration<XMLTag> it = ( ( XMLTag ) where ).m_Tags.elements();

					while( it.hasMoreElements() )
					{
						Res = query( it.nextElement(), index + 1, arrWhat );
						if ( Res != null ) break;
					}
					
					return Res;
			}
	
			return Res; 
		}
	
		
		public Enumeration<String> getTagsId ()
		{
			return m_Tags.keys();
		}	
		
		public Enumeration<String> getAttributesId ()
		{
			return m_Attributes.keys();
		}	
		
		XMLTag tag ( String sID )
		{
			return m_Tags.get ( sID );
		}	
		
		Iterator<Map.Entry<String,XMLTag>> tags()
		{
			return m_Tags.entrySet().iterator(); 
		}
		
		public void addAttribute( String name, String val )
		{
			m_Attributes.put( name, val );
		}
		
		public TeltaVoClient.IXMLTag addTag( String name )
		{
			XMLTag newTag; 
			// A repeated name returns the existing child, so a later element's attributes and
			// value overwrite the earlier one's.
			if ( m_Tags.containsKey( name ) )
				 newTag = m_Tags.get( name );
			else 
			{
				newTag = new XMLTag( name );
				m_Tags.put( name, newTag );
			}	
			return newTag;
		}

		@Override
		public String toString ()
		{
			/** @PERFORMANCE: replace by string builder */
			String sQuotation = String.valueOf( (char) 34 ); 
			String sRes = "<" + m_sName; //start tag 
			
			// Attributes and children come out in Hashtable key order, not document order, and the
			// value is written before all children.
			Object [] names = m_Attributes.keySet().toArray();
			int i = 0;
			//attributes listing 
			for(  i =0; i < names.length; i++ ) 
			{			
				sRes = sRes + " ";//delimitter
				sRes = sRes + (String)names[i] + "="  + sQuotation; //attribute name
				sRes += m_Attributes.get( names[ i ] );
				sRes  += sQuotation;
			}	
			
			sRes = sRes + ">";//close opener
				
			
			if ( m_sValue != null ) 
				sRes += m_sValue;
			
			//listing of nested tags 
			Object [] tags = m_Tags.keySet().toArray();
			names = null;
			names = tags;
			
			for ( i = 0 ; i <  names.length; i++)
			{
				XMLTag next = m_Tags.get( names[ i ] );
				sRes += next.toString();
			}	

			
			sRes += ( "</" + m_sName + ">" ); //closer
			
			return sRes;
		}

		@Override
		public String getName() 
		{
			return m_sName;
		}

		@Override
		public void setName( String sName )
		{
			m_sName = sName;
		}

		@Override
		public void setValue( String s ) 
		{
			m_sValue = s;
		}

		@Override
		public String getValue() 
		{
			return m_sValue;
		}
		
	}	
	
	/**
	 *	parser XML into java formal data
	 */
	static class HelpParsingXmlBytes extends DefaultHandler
	{
		/**
		 * m_Current is the tag being filled, m_Content is the caller's root, and m_Seq is the
		 * stack of m_Current's ancestors.
		 */
		TeltaVoClient.IXMLTag m_Current;
		TeltaVoClient.IXMLTag m_Content;
		ArrayList<TeltaVoClient.IXMLTag> m_Seq;
		
		public HelpParsingXmlBytes( TeltaVoClient.IXMLTag xmlTag )
		{
			m_Content = xmlTag;
			m_Seq  = new ArrayList<TeltaVoClient.IXMLTag>();
		}

		
		public void startElement( String uri, String sLocal , String sCannonic, Attributes attr )
		{	
			// Without namespace processing the local name is empty, so the qualified name is used,
			// and attributes below get the same fallback.
			if( sLocal == null || sLocal.length() == 0 )
				sLocal = sCannonic;
			
			// The first element maps onto m_Content itself; each later one pushes the current tag
			// and descends into a child named after the element.
			if( m_Current != null )
			{
				m_Seq.add( m_Current );
				m_Current = m_Current.addTag( sLocal );
			}	
			else m_Current = m_Content;
			
			m_Current.setName( sLocal );

			int iLen = attr.getLength();
			for( int i =0 ; i < iLen; i++ )
			{
				String sName = attr.getLocalName( i );
				if( sName == null || sName.length() == 0 )
					sName = attr.getQName( i );
				m_Current.addAttribute( sName, attr.getValue( i ) );
			}
		}
		
		public void characters( char [] val, int iStart, int iEnd )
		{
			// The third argument is a length, not an end index; each call replaces the value, so
			// only the last text chunk delivered for a tag is kept.
			m_Current.setValue( String.valueOf( val, iStart, iEnd ) );
		}
		
		public void endElement( String uri, String sLocalName, String sQualifiedName )
		{
			int iLen = m_Seq.size();
			// Pops back to the parent; at the root's end the stack is empty and m_Current stays on
			// the root.
			if( iLen > 0 )
			{
				m_Current = m_Seq.get( iLen -1 );
				m_Seq.remove( iLen -1 );
			}	
		}
	}
	
	/**
	 * 
	 * Operations for invocation of methods  
	 */
	public static interface IXMLRequest extends TeltaVoClient.IXMLTag
	{
		/** send binary data to search engine   */
		byte[] Send(); 
		
		/** post already constructed request with appropriate xml-structure to queue 
		 * to be handled later */
		void Post();
		
		IXMLRequest batchSet
			( String names[], String values[] );

	}
	
	public static interface Invoke extends IXMLRequest
	{
		void set_function( String sFunc );
	}

}
