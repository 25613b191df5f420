package utils.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.si.sk.ime.server.SKApplication;
import com.sk.ime.wearable.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import utils.reflected.IAdditionalUpdate;
import utils.reflected.IMapResourceValues;
import utils.reflected.IResourceUpdateInterceptor;
import utils.reflected.Reflected;
import utils.reflected.ReflectedObject;

/**
 * 
 * 
 * The main inject Resources class.
 *
 */
public class Reflection implements IAdditionalUpdate{
	/**
	 * Parallel to IDS: each category takes its fields from the R class at the same index, so keep
	 * both orders in step.
	 */
	static final Class sourceClasses[]={R.string.class,R.drawable.class,R.dimen.class,R.layout.class,R.id.class};
	
	
	public static final String STRINGS = "resources.strings";				// resource list
	public static final String DRAWABLE = "resources.drawable";				// drawable list
	public static final String DIM = "resources.dimension";					// dimension list
	public static final String LAYOUT = "resources.layout";					// layout list
	public static final String ID = "resources.ids";
	
	static final String []IDS={
		STRINGS,
		DRAWABLE,
		DIM,
		LAYOUT,
		ID
	};
	static final String REF_PREFIX="ref";									// coded references
	static final String REF_ENTRY="entry";
	
	
	static boolean DEBUG=false;												// is debug?
	
	static Reflection sm_Instance=new Reflection();							// singleton instance
	
	Context m_ctx;															// context
	boolean m_bInitOK=false;												// is it already initialized
	HashMap<String,HashMap<String,Field>> m_maps=new HashMap<String,HashMap<String,Field>>(); // parameter categories for resources
	Set<IResourceUpdateInterceptor> m_interceptors=new HashSet<IResourceUpdateInterceptor>();
	/**
	 * Fields are scanned once; getInstance calls init again, but m_bInitOK turns that call into a
	 * no-op.
	 */
	Reflection(){
		init();
	}
	public static Reflection getInstance(){
		sm_Instance.init();
		return sm_Instance;
	}
	static final boolean STRING_MUST_BE=true;
	
	@SuppressWarnings({ "unchecked", "rawtypes" }) 
	private void init(){																// initiates everything
		if(m_bInitOK)																// prevent multiple initialization
			return;
		
		if(DEBUG)																	// initialize the parameter categories
			Log.e("debug.reflection", String.format("Resource Reflection init!!!!"));
		int nClass=0;
		for(String strIds:IDS){														// takes every category start filling in the map
			HashMap<String,Field> mapFields=new HashMap<String, Field>();
			Field[] flds = sourceClasses[nClass].getDeclaredFields();
			if(DEBUG)
				Log.d("debug.reflection", String.format("Resource categ %s\n\n", strIds));
			if(strIds.equals(DRAWABLE)){
				if(DEBUG)
					Log.d("debug.reflection", String.format("Resource categ %s\n\n", strIds));
				try {
					sourceClasses[nClass].getDeclaredField("close");
				} catch (NoSuchFieldException e1) {
					e1.printStackTrace();
				}
			}
			nClass++;
			for(Field fld:flds) {													// for every field of the category it puts its descriptor into map
				int modifiers = fld.getModifiers();									// only static final fields are kept, made accessible
		        if (Modifier.isStatic(modifiers)) 
					     if (Modifier.isFinal(modifiers)){
							if(DEBUG)
							Log.d("debug.reflection", String.format("field %s", fld.getName()));
							mapFields.put(fld.getName(), fld);
							fld.setAccessible(true);
					     }
			}
			m_maps.put(strIds, mapFields);
			if(DEBUG)
			Log.d("debug.reflection", String.format("Resource categ %s=>>\n", strIds));
		}
		
		m_bInitOK=true;
		if(DEBUG)
			Log.e("debug.reflection", String.format("Resource Reflection init!!!!"));
	}
	
	public String getResourceString(String strID){
		String strRet;
		try{
			// Resource names use underscores, so an id like a.b looks up a_b; an unknown id makes
			// getString throw and the method returns null.
			strID=strID.replace('.', '_');
			strRet=SKApplication.getInstance().getResources().getString(getResourceId(STRINGS, strID));
			if(strRet==null)
				throw new Error("no_resource_string "+ strID);
		}
		catch (Exception e) {
			strRet=null;
		}
	    return  strRet;
	}
	/**
	 * get the Id from the int field by name
	 * @param strCatheg - the resource category
	 * @param strId - the field name
	 * @return the resource id, or -1 if not found
	 */
	public int getResourceId(String strCatheg, String strId){				// method to give back an id for a resource
		int nRet=-1;
		try{
			 // An unknown category or field name gives a null lookup whose exception is caught,
			 // yielding -1.
			 nRet=m_maps.get(strCatheg).get(strId).getInt(null);
		}
		catch (Exception e) {
			nRet=-1;
		}
		return nRet;
	}
	public IMapResourceValues getClassSettings(Class C){								// can decode and build up custom properties for classes defined by annotations
		IMapResourceValues buildUp;
		roleInView anno=(roleInView) C.getAnnotation(roleInView.class);
		String strId=C.getName();												// default key is the fully qualified name
		if(anno!=null)
			strId=anno.role();													// default value is the fully qualified name unless strId defined in annotations
		buildUp=new MapResourceSettings();										// returns with the resource entry built up
		buildUp=buildParamMap(strId);					
		return buildUp;
	}
	@Override
	public IMapResourceValues buildParamMap(String strID) {
		MapResourceSettings result=new MapResourceSettings();
		buildEntry(strID, result);
		// Interceptors see the map only after the whole tree, references included, is built.
		for(IResourceUpdateInterceptor inter: m_interceptors){
			inter.onParameterMap(strID, result);
		}
		return result;
		
	}
	/**
	 * 
	 * @param strID - the resource string id
	 * @param parentEntry - initial parent entry map  
	 */
	public void buildEntry(String strID, MapResourceSettings parentEntry){
		String []arrPairs;
		strID=strID.replace('.', '_');
		String strMyStr=getResourceString(strID);							// string management:  semicolon separated
		if(strMyStr!=null){
			// Example: x|y;color=red|blue;more=ref:other gives root values x,y, a color child with
			// red,blue, and pairs from other merged straight into the root.
			arrPairs=strMyStr.split("\\;");
			MapResourceSettings parentStorage=parentEntry;							// the entry which receives the values
			for(String strPair:arrPairs){								// string management:  equal separated => 2 parts
				// With several '=' signs only the first two parts are used.
				String []entry=strPair.split("\\=");
				String strValue;
				// A bare value goes to the entry made by the latest key pair, or to parentEntry
				// before any key, replacing its earlier values.
				if(entry.length==1){									// value only, stored into the current entry
					strValue=entry[0];
				}
				else{													// create a new map for a property entry list 
					MapResourceSettings newEntry=new MapResourceSettings();
					parentStorage=newEntry;
					strValue=entry[1];
					String strKey=entry[0];								// the getter
		//string management:  colon separated
					String []entrysplit= strValue.split("\\:");
					String strPrefix = "";
					// Only a single colon marks a prefix; strID then becomes the referenced id,
					// which later interceptor calls report.
					if(entrysplit.length==2){							// querying references
						strID=entrysplit[1];
						strPrefix=entrysplit[0];
					}

					if(strPrefix.equals(REF_PREFIX)){					// the prefix is ref
						// ref adds no child under strKey; the referenced pairs land in parentEntry
						// itself.
						buildEntry(strID,parentEntry);							// build up recursively
						continue;
					}
					parentEntry.m_mapEntries.put(strKey, newEntry);				// put into parent map
					if(strPrefix.equals(REF_ENTRY)){					// the prefix is entry
						buildEntry(strID, newEntry);						// build up recursively, it is important, what is the new map
						// continue skips the split below, so the child holds only what the
						// referenced string supplies.
						continue;
					}

				}
				// Values are pipe-separated; each assignment notifies every interceptor.
				parentStorage.m_arrValues=strValue.split("\\|");
				for(IResourceUpdateInterceptor queued : m_interceptors){
					queued.onResourceGenerated(strID, parentStorage.m_arrValues);
				}
			}
		}
	}

	public void updateClass(ReflectedObject ho){							// finds and updates an object's properties method with predefined properties list
		Class C=ho.getReflectedClass();
		IMapResourceValues Resource=getClassSettings(C);								// gets a class's resource map
		try {															// takes all annotated properties
			List<Reflected.DynamicProperty> lstResources=ho.getAnnotatedProperties(resourceSettings.class);// search for annotated i.e. automatically injected properties property 
			// Injection happens only when exactly one property carries resourceSettings and its
			// type is IMapResourceValues; otherwise the object is left untouched.
			if(lstResources!=null&&lstResources.size()==1){												// if there is any, we only filter Dynamic properties
				Reflected.DynamicProperty sProperty=lstResources.get(0);										// Assigns the first and only one rule based properties parameter
				if(sProperty.getType().equals(IMapResourceValues.class)){
					sProperty.set(Resource);
				}
	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void UpdateObjectInContext(ReflectedObject obj) {
		updateClass(obj);
	}
	public 		Drawable getResourceDrawable(String strId){
		int nId=getResourceId(DRAWABLE,strId);
		Drawable ret=null;
		if(nId!=-1)
			ret=SKApplication.getInstance().getResources().getDrawable(nId);
		return  ret;
		
	}
	@Override
	public String  getResourceString(){
		// The default configuration string is stored under the resource name system_config.
		return getResourceString("system_config");
	}
	@Override
	public void setResourceInterceptor(IResourceUpdateInterceptor interept){ 
		// A set, so registering the same interceptor twice calls it once.
		m_interceptors.add(interept);
	}
}
