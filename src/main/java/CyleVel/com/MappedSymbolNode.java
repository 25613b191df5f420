/*
 * A tree node holding a name, type, path, sector number, ordinal, data string and attribute map,
 * with ordered children and a parent link that Add sets. Lookups walk the tree depth-first: by
 * sector, by ordinal, by name, and by slash-separated path through getContainer(String). Path
 * lookup relies on the m_bSevere flag: a parent sets it on each child before recursing, and
 * getContainer clears it in its finally block. The ordinal and name overloads first resolve a
 * path, then search below the node found. Several lookups catch exceptions, log them through CLog
 * and return -1 or null.
 */
package CyleVel.com;

import java.util.ArrayList;
import java.util.Hashtable;

import org.xml.sax.Attributes;

public class MappedSymbolNode implements IMappedSymbolContainer,IMappedSymbolContainer_Load  {

	/**
	 * Filled with the name by setName only while still null; setFullPath overwrites it.
	 * getContainer matches paths against it.
	 */
	String m_sPath;
	String m_sType="unknown";
	String m_sName="unknown";
	
	String m_sData="";
	
	
	/**
	 * -1 means no sector; every sector match first requires m_iSector>=0.
	 */
	int m_iSector=-1;
	
	int m_iOrdinal=-1;
	
	ArrayList<IMappedSymbolContainer> m_Content=new ArrayList<>();
	IMappedSymbolContainer m_Parent=null;
	
	
	 Hashtable <String,String> m_Attributes;
	
	void setParent(IMappedSymbolContainer parent) {
		m_Parent=parent;
	}
	
	public MappedSymbolNode() {
		m_Attributes=new Hashtable<String,String>();
	}
	
	@Override
	public int OrderFromSymbol(String path,String query) {
		try {
			
			// A null path gives the index of the first direct child whose name equals the query,
			// ignoring case. Otherwise the path is resolved first; if it resolves to null, the
			// NullPointerException is caught and -1 is returned.
			if(path==null) {
				int iSize=m_Content.size();
				for(int i=0;i<iSize;i+=1) {
				
					if(query.equalsIgnoreCase(m_Content.get(i).getName())) {
						return i;
					}
				}
			}else {
				int i=getContainer(path).OrderFromSymbol(null,query);
				return i;
			}
			
			return -1;
			
		}catch (Exception e) {
			CLog.log("debug.exception", "746 Message = " +e.getMessage());
		}
		return -1;
	}
	
	public void LoadAttributes(Attributes attributes) {
		
		int iLen=attributes.getLength();
		for(int i=0;i<iLen;i+=1) {
			String sName=attributes.getLocalName(i);
			if (sName == null || sName.length() == 0)
				sName = attributes.getQName(i);
			// The value is read by the chosen name, so a later attribute with the same name
			// replaces an earlier one.
			m_Attributes.put(sName,attributes.getValue(sName));
			
		}
	}
	
	@Override
	public String getCustomValue(String key) {
		return  m_Attributes.containsKey(key) ? m_Attributes.get(key) : null ;
	}
	
	@Override
	public int SectorFromSymbol(String path,String query) throws Exception {
		throw new Exception("Error=NOT_IMPLEMENTED");
	}
	
	@Override
	public IMappedSymbolContainer nodeFromSector(int iSector,boolean bSevereInDepth) {
		IMappedSymbolContainer res=null;
		// This node matches first, then its children depth-first. Without bSevereInDepth, a node
		// whose parent is named "group" checks only itself. Example: group > a(5) > b(7): asking
		// for 7 reaches a, which misses and stops, so the result is null.
		if(m_iSector>=0 && m_iSector==iSector) {res=(IMappedSymbolContainer)this;}else{
			if(m_Parent!=null && m_Parent.getName().equalsIgnoreCase("group") && !bSevereInDepth) {res=null; return res;}
			else {
				int iSize=m_Content.size();
					for(int i=0;i<iSize;i+=1) {res=m_Content.get(i).nodeFromSector(iSector,bSevereInDepth);if(res!=null) {return res;}}
			}
		}
		return res;
	}
	
	
	@Override
	public String SymbolFromSector(int sector,boolean bSevereInDepth) {
		String sRes=null;
		if(m_iSector>=0 && m_iSector==sector) {sRes=m_sName;}else{
			if(m_Parent!=null && m_Parent.getName().equalsIgnoreCase("group") && !bSevereInDepth) {sRes=null; return sRes;}
			else {
				int iSize=m_Content.size();
					for(int i=0;i<iSize;i+=1) {sRes=m_Content.get(i).SymbolFromSector(sector,bSevereInDepth);if(sRes!=null) {return sRes;}}
			}
		}
		return sRes;
	}
	@Override
	public char charFromSector(int sector) {
		String sRes=null;
		// Children are searched with bSevereInDepth false, so the "group" rule applies below this
		// level. Only a one-character name yields a char: "a" gives 'a', "ab" gives '\0'.
		if(m_iSector>=0 && m_iSector==sector) {sRes=m_sName;}else{
			int iSize=m_Content.size();
				for(int i=0;i<iSize;i+=1) {sRes=m_Content.get(i).SymbolFromSector(sector,false);if(sRes!=null) {break;}}
		}
		return sRes!=null && sRes.length()==1 ? sRes.charAt(0) : '\0';
	}
	
	@Override
	public IMappedSymbolContainer containerFromSector(int sector) {

		IMappedSymbolContainer res=null;
		if(m_iSector>=0 && m_iSector==sector) {res=(IMappedSymbolContainer)this;}else{
			int iSize=m_Content.size();
			// A node whose only child is named "accents" is not searched below. The loop stops at
			// the first non-null result.
			if(iSize==1 && m_Content.get(0).getName().equalsIgnoreCase("accents")) {res=null;}else{
				for(int i=0;res==null && i<iSize;i+=1) {res=m_Content.get(i).containerFromSector(sector);}
			}
		}
		return res;
	}
	
	/**
	 * When true, getContainer requires the first path segment to equal this node's name and strips
	 * it before searching the children.
	 */
	boolean m_bSevere=false;;
	
	void severe(boolean val) {
		m_bSevere=val;
	}
	
	@Override
	public IMappedSymbolContainer getContainer(String path) {
		IMappedSymbolContainer container= (IMappedSymbolContainer)this;
		try {
			String sCompare=path;
			String[] arr=path.split("/");
			// A first segment containing ".." (with at least two segments) switches to matching on
			// the second segment anywhere below. The children are then called non-severe.
			// Otherwise every child is severe, so each level must consume a segment.
			boolean bInDepth=arr.length>1 && arr[0].contains("..") ? true : false;
			if(bInDepth) { //path starts with "..": match on the second segment
				sCompare=arr[1];
				m_bSevere=false;
			}
				
			if(m_sPath.equalsIgnoreCase(sCompare) || m_sName.equalsIgnoreCase(sCompare)) {
				container= (IMappedSymbolContainer)this;
			}else {
				
				
				// Suffix match on the first occurrence: path "root/x/y" with "x/y" gives index 7,
				// and 7+3=10 equals the length, so it matches.
				int iEntry=m_sPath.indexOf(sCompare);
				if(iEntry>=0 && (sCompare.length()+iEntry==m_sPath.length())) {
					return container;
				}else {
					IMappedSymbolContainer res=null;
					int iContent=m_Content.size();
					
					if(m_bSevere) {
						if(arr.length==0) {return null;} //no path segments
						if(arr[0].equalsIgnoreCase(m_sName)) {
							// Example: node "x" with path "x/y/z" passes "y/z" to its children.
							// Path "x" alone returns this node.
							String rest="";
							int i=1;
							while(i<arr.length) {
								if(i>1) {rest+="/";}
								rest+=arr[i];
								i+=1;
							}
							if(rest.length()==0) {
								return container;
							}
							path=rest;
						}else{
							return null;
						}
						
					}
					for(int i=0;i<iContent;i+=1) {
						// Assumes every child is a MappedSymbolNode; a ClassCastException is
						// caught and yields null.
						MappedSymbolNode curr=(MappedSymbolNode)m_Content.get(i);
						curr.severe(!bInDepth);
						res=curr.getContainer(path);
						if(res!=null) {
							return res;
						}
					}
					container= res;
				}
			}
		}catch (Exception e) {
			CLog.log("debug.exception", "747 Message = " +e.getMessage());
			container=null;
		}finally {
			// Cleared on every exit so a flag set by the parent never affects a later call.
			m_bSevere=false;
		}
		
		return container;
		
	}

	@Override
	public String getContentType() {
		return m_sType;
	}

	@Override
	public String getFullContentType() {
		return null;
	}

	@Override
	public void Add(IMappedSymbolContainer ctr) {
		((MappedSymbolNode)ctr).setParent(this); 
		m_Content.add(ctr);
		
	}

	@Override
	public void setName(String name) {
		name.toLowerCase();
		m_sName=name;
		// The path defaults to the first name given, unless setFullPath already set it.
		if(m_sPath==null) {m_sPath=name;}
	}

	@Override
	public void setSector(int sector) {
		m_iSector=sector;
	}
	

	@Override
	public void setType(String type) {
		m_sType=type;
		
	}

	@Override
	public String getName() {
		// Until setName runs, m_sName still holds the default literal, so the type is reported as
		// the name.
		return m_sName=="unknown" ? m_sType : m_sName;
	}

	@Override
	public IMappedSymbolContainer getContainer(String path, int iOrdinal){
		IMappedSymbolContainer container= (IMappedSymbolContainer)this;
		
		try {
			if(path==null) {
					IMappedSymbolContainer res=null;
					// With a null path this node matches on an equal ordinal; otherwise the first
					// depth-first match, or null.
					if(m_iOrdinal!=iOrdinal) {
						for(int i=0;i<m_Content.size();i+=1) {
							res=m_Content.get(i).getContainer(null,iOrdinal);
							if(res!=null) {
								break;
							}
						}
						return res;
					}
			}else{
					container=getContainer(path).getContainer(null,iOrdinal);
			}
		}catch (Exception e) {
			CLog.log("debug.exception", "748 Message = " +e.getMessage());
			container=null;
		}
		
		return container;
		
	}
	
	@Override
	public IMappedSymbolContainer getContainer(String path, String query) {
		IMappedSymbolContainer res=(IMappedSymbolContainer)this;
			
			if(path==null) {
				// No exception handling here; an unresolved path gives null.
				if(!query.equalsIgnoreCase(getName())) {
					for(int i=0;i<m_Content.size();i+=1) {
						res=m_Content.get(i).getContainer(null,query);
						if(res!=null) {
							return res;
						}
					}
					return null;
				}
			}else{
				IMappedSymbolContainer found=getContainer(path);
				res= found==null ? null : found.getContainer(null,query);
			}
		
		return res;
		
	}
	
	
	@Override
	public int getOrdinal() {
		return m_iOrdinal;
	}
	

	@Override
	public void setOrdinal(int ordinal) {
		m_iOrdinal=ordinal;
	}

	@Override
	public void setFullPath(String path) {
		m_sPath=path;
	}

	@Override
	public IMappedSymbolContainer getParent() {
		return m_Parent;
	}


	@Override
	public void GetSectorsContent(Hashtable<Integer,String> sectors) {
	
		int iSize=m_Content.size();
		for(int i=0;i<iSize;i+=1) {
			// Only direct children that are leaves with a sector count, mapped sector to name; a
			// repeated sector overwrites the earlier entry.
			int iSec=m_Content.get(i).getSevereSector();
			if(iSec>=0) {
				String symbol=m_Content.get(i).SymbolFromSector(iSec, false);
				if(symbol!=null && symbol.length()>0) {
					sectors.put(iSec,symbol);
				}
			}
		}
		
	}

	@Override
	public int getSevereSector() {
		// Nodes with children report -1 even when a sector was set.
		return m_iSector>=0 && m_Content.size()==0 ? m_iSector : -1;
	}

	@Override
	public void setData(String sVal) {
		m_sData=sVal;
	}

	@Override
	public String getData() {
		return m_sData;
	}
	
	@Override
	protected void finalize(){
		// Empties this node's own collections; the children themselves are not touched.
		m_Content.clear();
		m_Attributes.clear();
	}

	@Override
	public int sectorsCount() {
		int iResult=0;
		int iSize=m_Content.size();
		for(int i=0;i<iSize;i+=1) {
			// Counts the same children GetSectorsContent stores, but a repeated sector is counted
			// each time.
			int iSec=m_Content.get(i).getSevereSector();
			if(iSec>=0) {
				String s=m_Content.get(i).SymbolFromSector(iSec, false);
				if(s!=null && s.length()>0) {
					iResult+=1;
				}
			}
		}
		return iResult;
	}
}
