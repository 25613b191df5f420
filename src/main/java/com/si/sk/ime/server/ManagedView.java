/*
 * A view base that registers each new instance with ConfigModel.manageNonSingletoneObject in all
 * three constructors, printing and otherwise ignoring any failure. getAverageResolution runs the
 * action held in the field annotated with call ID "Config.Calls.display.getResolution".
 */
package com.si.sk.ime.server;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import utils.reflected.CallRef;
import utils.reflected.ConfigModel;
import utils.reflected.IDynamicAction;
import utils.reflected.ReflectedClass;

public class ManagedView extends View {

	public ManagedView(Context context){

		super(context);

		try {

			// Only the single-argument constructor also forces VISIBLE.
			ConfigModel.manageNonSingletoneObject(this);

			// init visibility =View.VISIBLE

			setVisibility(View.VISIBLE);

		}
		catch(Exception e){
   e.printStackTrace();
		}

	}

	public ManagedView(Context ctx,AttributeSet attr){

		super(ctx,attr);

		try {

			ConfigModel.manageNonSingletoneObject(this);

		}
		catch(Exception e){
   e.printStackTrace();

		}
	}

	public ManagedView(Context context,
                AttributeSet attrs,
                int defStyle){

		super(context,attrs,defStyle);

		try {

			ConfigModel.manageNonSingletoneObject(this);

		}
		catch(Exception e){
   e.printStackTrace();
		}
	}

	@CallRef(callID = "Config.Calls.display.getResolution")
	IDynamicAction m_IGetResolution;

 /**
  * Get resolution reported by the display call
  *
  * @return Retrieving resolution  2=default
  */

	protected float getAverageResolution(){

  try {
   // The action's result is cast to Float and unboxed; a CallExceptionWrapper is printed and falls
   // through to the fallback return.
   return (Float)m_IGetResolution.exec();
  } catch (ReflectedClass.CallExceptionWrapper e) {
   e.printStackTrace();
  }

  return  2;
	}
}
