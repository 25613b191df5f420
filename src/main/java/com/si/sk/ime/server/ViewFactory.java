/*
 * Registers a constructor for each view role at initialisation, then hands out one lazily created
 * view per role through the inner ViewProvider. ROLES, Views and TEMPLATES are parallel arrays
 * read at the same index: init looks up the (Class, Context, String) constructor of each template
 * class and stores it with the role's view class. accessView calls that constructor with the view
 * class, the stored context and the role, and caches the instance; the delegate calls then pick a
 * cached view to receive touches. init must run before accessView.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import utils.reflected.Initial;
import utils.reflected.ModelStub;
import utils.reflected.UrgentComponent;
import utils.reflected.creator;

@UrgentComponent
public class ViewFactory
{

	/**
	 * Maps keyed by role: constructors and view classes are filled by init, instances by
	 * accessView.
	 */
	HashMap <String , Constructor> m_mapViewCtors = new HashMap<String , Constructor> ();
	HashMap <String , ManagedViewTemplate> m_mapViewObjects = new HashMap<String , ManagedViewTemplate> ();
	HashMap <String , Class> m_mapViewIntClasses = new HashMap<String , Class> ();
	
	String [] ROLES = {IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE};
	Class[] Views = {View.class};
	Class[] TEMPLATES = {RemoteCursorViewInterface.class};
	
	private Context m_ctx;

	public ViewFactory()
	{
		super();
	}
	
	@SuppressWarnings("unused")
	@creator(configProperties="prop.context")
	ViewFactory(Context ctx)
	{
		m_ctx = ctx;
		int length = ROLES.length;
	}
	
	@Initial(strPropertiesID="")
	void init()
	{
		int n = ROLES.length ;
		for (int i = 0; i < n ; i ++) 
		{
			
			try
			{
				// getConstructor finds only public constructors; if one is missing, the error is
				// printed and that role stays unregistered.
				java.lang.reflect.Constructor ctor = TEMPLATES[i].getConstructor(Class.class,Context.class, String.class);

				ctor.setAccessible(true);
				m_mapViewCtors.put(ROLES[i],ctor);				
				m_mapViewIntClasses.put(ROLES[i], Views[i]);
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
		}		
	}
	@ModelStub
	class ViewProvider implements IViewManager
	{

		IUnknownManagedView m_delegated;
		
		@Override
		public IUnknownManagedView accessView(String strRole)
		{
				ManagedViewTemplate tmp = m_mapViewObjects.get(strRole);
				// A failed construction only prints the exception and returns null; nothing is
				// cached, so the next call tries again.
				if (tmp == null)
				{
					Constructor ctor = m_mapViewCtors.get(strRole);
		        	Object[] args =  {
		        			m_mapViewIntClasses.get(strRole),
		        			m_ctx , strRole 
		        		};

					try
					{
						tmp = (ManagedViewTemplate) ctor.newInstance(args);
						m_mapViewObjects.put(strRole, tmp);
						
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (InstantiationException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					} catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}
				}

				return tmp;
		}

		@Override
		public void delegateTouchHere(String str) throws ExceptionUnknownDelegateTarget
		{

			 // Only roles already created by accessView can take the delegate; for any other name
			 // m_delegated becomes null before the throw.
			 m_delegated   = m_mapViewObjects.get(str);
			 if (m_delegated == null)
				 throw new IViewManager.ExceptionUnknownDelegateTarget(str);
		}

		@Override
		public void cancelDelegate()
		{
			m_delegated = null;
		}

		@Override
		public IUnknownManagedView getDelegatedProcessor()
		{
			return m_delegated;
		}
		
		
	}
}
