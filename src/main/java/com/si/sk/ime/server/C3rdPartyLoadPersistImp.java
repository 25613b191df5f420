/*
 * Stores objects in a key-value database taken from UrgentSharedData's container and reads them
 * back. Values of type int, Integer, long, boolean, Boolean, float, Float, double, Double, char,
 * Character or String go under one key. Any other object is saved field by field through
 * reflection, each declared field taking that same simple path under its own key, and fields of
 * other types are skipped. Load mirrors this and, when the simple path yields nothing, builds an
 * instance with the no-argument constructor and fills its fields. m_fields is scratch state
 * rewritten by each Load and _save.
 */
package com.si.sk.ime.server;

import AndroidBridge.utils.load_persist.pref.LoadPersist;

import InputMethod.api.thirdparty.com.ILoadPersistThirdParty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class C3rdPartyLoadPersistImp implements ILoadPersistThirdParty
{
	Field [] m_fields;
	/**
	 * Read once when the instance is built, so the container must already hold its database by
	 * then.
	 */
	LoadPersist.ILoadPersitsUtilities m_IDatabaseDirect = 
			UrgentSharedData.LoadPersistContainerAccess.getContainer().getDatabase();
	
	@Override
	public Object Load(Class ownerType, String sID) throws IllegalAccessException, InstantiationException
	{
		// LoadPrimitive returns null only for types it does not recognise, so only those reach the
		// reflective branch.
		Object oResult = LoadPrimitive(null, ownerType, sID);
		if( oResult == null )
		{
			// newInstance needs a no-argument constructor the caller may access; its exceptions
			// pass straight out of Load.
			oResult = ownerType.newInstance();
			m_fields = ownerType.getDeclaredFields();
			int length = m_fields.length;
			for(int i = 0; length > i; i++)
			{
				Field field = m_fields[i];
				field.setAccessible(true);
				// The host here is ownerType, while _save uses the object's runtime class. An
				// object loaded with a different class than it was saved with reads other keys
				// than were written and gets defaults such as -1 or empty strings.
				Object oField = LoadPrimitive(ownerType, field.getType(), sID + "." + field.getName());
				// Fields of unrecognised types load as null and keep the value the constructor
				// gave them. Constants (static final) can't be set and keep theirs too.
				if( oField != null && !(Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers())) )
				{
					field.set(oResult, oField);
				}
			}
		}
		return oResult;
	}
	
	/**
	 * Declared fields include static ones. For fields of unrecognised types SavePrimitive returns
	 * false and nothing is written, so nested objects are not stored.
	 */
	protected void _save( Object oResult, String sID )
	{
			m_fields = oResult.getClass().getDeclaredFields();
			int length = m_fields.length;
			for(int i = 0; length > i; i++)
			{
				Field field = m_fields[i];
				field.setAccessible(true);
				
				try
				{
					SavePrimitive(oResult.getClass(), field.getType(), field.get(oResult), sID + "." + field.getName());
				} 
				catch (IllegalArgumentException e)
				{
					CLog.d("debug.exception", "362 Message = " +  e.getMessage());
				} 
				catch (IllegalAccessException e) 
				{
					CLog.d("debug.exception", "363 Message = " +  e.getMessage());
				}
			}
	}

	@Override
	public void Persist( Object oResult, String sID )
	{
		// A simple value goes under a single key; the object's fields are saved one by one only
		// when its type is not recognised.
		if(!SavePrimitive( null, oResult.getClass(), oResult, sID))
		{
			_save(oResult, sID);
		}
	}

	/**
	 * Prefix of every key; objects saved before setOwner changes it are no longer found under the
	 * new owner.
	 */
	Class m_owner;
	
	public C3rdPartyLoadPersistImp(Class owner)
	{
		m_owner = owner;
	}
	
	/**
	 * For owner Owner, type int and sID count, the key is Owner<>int_count, with class names as
	 * the full names getName returns.
	 */
	String formPrimitiveName( Class type, String sID )
	{
		return String.format( "%s<>%s_%s", m_owner.getName(), type.getName(), sID );
	}
	
	/**
	 * Adds the host class: owner Owner, host Pt, type int and sID p.y give Owner/Pt<>int_p.y.
	 */
	String formFieldName( Class cHost, Class type, String sID )
	{
		return String.format( "%s/%s<>%s_%s",  m_owner.getName(), cHost.getName(), type.getName(), sID );
	}
	
	boolean SavePrimitive( Class host, Class type, Object value, String sID )
	{
		boolean bResult = true;
		
		String sName = type.getName();
		String sField = "";
		
		if(host == null)
		{
			sField = formPrimitiveName(type, sID);
		}
		else
		{
			sField = formFieldName(host, type, sID);
		}
		
		// Branches compare type names, so a primitive and its wrapper share one key format. An int
		// is stored through setLong and read back with a cast to int.
		if( int.class.getName().equals( sName ) || Integer.class.getName().equals( sName ) )
		{
			m_IDatabaseDirect.setLong(type, sField, (Integer)value);
		}
		else
		if( long.class.getName().equals( sName ) || long.class.getName().equals( sName ) )
		{
			m_IDatabaseDirect.setLong(type, sField, (Long)value);
		}
		else
		if( boolean.class.getName().equals( sName ) || Boolean.class.getName().equals(sName) )
		{
			m_IDatabaseDirect.setBool(type, sField, (Boolean)value);
		}
		else
		if( boolean.class.getName().equals( sName ) || Boolean.class.getName().equals(sName) )
		{
			m_IDatabaseDirect.setBool(type, sField, (Boolean)value);
		}
		else
		if( Float.class.getName().equals(sName) || float.class.getName().equals(sName) )
		{
			m_IDatabaseDirect.setFloat(type, sField, (Float)value);
		}
		else
		if( Double.class.getName().equals(sName) || double.class.getName().equals(sName) )
		{
			// A double is kept as a float, so precision drops: 0.1 comes back as
			// 0.10000000149011612.
			m_IDatabaseDirect.setFloat(type, sField, ((Double)value).floatValue());
		}
		else
		if( Character.class.getName().equals(sName) || char.class.getName().equals(sName) )
		{
			// A char is stored as a one-character string.
			m_IDatabaseDirect.setString(type, sField, ((Character)value).toString());
		}
		else
		if( String.class.getName().equals(sName) )
		{
			m_IDatabaseDirect.setString(type, sField, ((String)value));
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}

	Object LoadPrimitive( Class host, Class type, String sID )
	{
		Object oResult = null;
		
		String sName = type.getName();
		String sField = "";
		
		if(host == null)
		{
			sField = formPrimitiveName(type, sID);
		}
		else
		{
			sField = formFieldName(host, type, sID);
		}
		
		if( int.class.getName().equals( sName ) || Integer.class.getName().equals( sName ) )
		{
			// The defaults passed for a missing key are -1 here and for long, NaN for float and
			// double, and "" for String and char.
			oResult = (int)m_IDatabaseDirect.getLong(type, sField, -1);
		}
		else
		if( long.class.getName().equals( sName ) || long.class.getName().equals( sName ) )
		{
			oResult = m_IDatabaseDirect.getLong(type, sField, -1);
		}
		else
		if( boolean.class.getName().equals( sName ) || Boolean.class.getName().equals(sName) )
		{
			oResult = m_IDatabaseDirect.getBool(type, sField);
		}
		else
		if( Float.class.getName().equals(sName) || float.class.getName().equals(sName) )
		{
			oResult = m_IDatabaseDirect.getFloat(type, sField, Float.NaN);
		}
		else
		if( Double.class.getName().equals(sName) || double.class.getName().equals(sName) )
		{
			oResult = (double)m_IDatabaseDirect.getFloat(type, sField, Float.NaN);
		}
		else
		if( Character.class.getName().equals(sName) || char.class.getName().equals(sName) )
		{
			// An empty stored string, including the "" default, maps to (char)0.
			String s = m_IDatabaseDirect.getString(type, sField, "");
			if(s.length() > 0)
			{
				oResult = s.charAt(0);
			}
			else
			{
				oResult = (char)0;
			}
		}
		else if( String.class.getName().equals(sName) )
		{
			oResult = m_IDatabaseDirect.getString(type, sField, "");
		}
		return oResult;
	}
	
	void setOwner( Class owner )
	{
		m_owner = owner;
	}
	
}
