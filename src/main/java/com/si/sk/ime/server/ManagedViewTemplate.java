/*
 * Base for a managed view wrapper: the constructor registers it with ConfigModel and builds the
 * wrapped View by reflection from class C's constructor taking a Context. The wrapper also carries
 * a role string and a data map. Subclasses inherit fixed defaults: top-most, touchable, with no
 * host or ordering list.
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.reflected.ConfigModel;

public abstract class ManagedViewTemplate
	implements

	IUnknownManagedView
{

	public ManagedViewTemplate(Class C, Context ctx, String strRole){

		try {

		ConfigModel.manageNonSingletoneObject(this);

		Constructor ctor =

			C.getDeclaredConstructor(Context.class);

			// setAccessible lets a non-public constructor of C be used.
			ctor.setAccessible(true);

		setRole(strRole);

		setContext(ctx);


			// setContext must run before this line, since m_context is the argument passed to the
			// constructor.
			m_viewEmbedded = (View) ctor.newInstance(m_context);
		}
		catch(Exception e){
   // On any failure m_viewEmbedded stays null, so getView returns null.
   e.printStackTrace();

		}


	}


	void setContext(Context ctx){

		m_context = ctx;
	}

	void setRole(String strRole){

		m_strRole = strRole;
	}

	public View getView() {

		return m_viewEmbedded;
	}

	View m_viewEmbedded;

	String m_strRole;

	public String getRole() {

		return m_strRole;
	}

	public void blindSetDataObject(Object params) {

		// Unchecked cast that replaces the default empty map with the caller's object.
		m_params = (Map<String, Object>) params;
	}

	Map<String, Object> m_params = new HashMap<String, Object>();
	@Override
	public Object getDataObject() {

		return m_params;
	}

	Context m_context;

	@Override
	public boolean isTopMost() {

		return true;
	}
	/**
	 * @return list of views this view should be over
	 */
	@Override
	public List<String> mustBeOverThisViews() {

		return null;
	}

	@Override
	public boolean isTouchable() {

		return true;
	}

	@Override
	public String getDesiredHost() {

		return null;
	}
}
