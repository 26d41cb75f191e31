package com.welvitro.EventInterceptor;

import android.app.Instrumentation;
import android.content.Context;
import android.os.ServiceManager;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class AndroidHook
{
	
	
	/**
	 * Uses HIDE_IMPLICIT_ONLY, so a keyboard the user opened explicitly stays up. Does nothing
	 * when no input method service is returned.
	 */
	public static void closeSoftKeyboard(View view){
    	InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm != null) {
    	    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    	}
	}
	
	protected static Field viewsField = null;
	protected static Field winManagerInstanceField = null;
	
	/**
	 * The static field name depends on the SDK level: 17+ sDefaultWindowManager, 13–16
	 * sWindowManager, older mWindowManager. It must stay paired with getWindowManagerClassName,
	 * which also switches at 17.
	 */
	protected static String getWindowManagerInstanceName(){
		String instName;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )
			instName = "sDefaultWindowManager";
		else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2 )
			instName = "sWindowManager";
		else
			instName = "mWindowManager";
		return instName;
	}
	
	
	protected static String getWindowManagerClassName(){
		String clazzName;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 )
			clazzName = "android.view.WindowManagerGlobal";
		else 
			clazzName = "android.view.WindowManagerImpl";
		return clazzName;
	}
	
	/**
	 * Returns a copy of the root views, or null when reflection fails or mViews is neither an
	 * array nor exactly an ArrayList. The reflected fields are cached after the first successful
	 * lookup.
	 */
	public static View[] getWindowsViews(){
		View[] res = null;
		try {
			if(AndroidHook.viewsField == null && AndroidHook.winManagerInstanceField == null)
				getAccessToWindowManager();
			
			// get(null) reads the static singleton, and mViews is then read from that instance.
			Object oViewsList = AndroidHook.viewsField.get(AndroidHook.winManagerInstanceField.get(null));
			// mViews is an array on some platform levels and an ArrayList on others. Both branches
			// hand back a new array.
			if(oViewsList.getClass().isArray()){
				View[] vlist =(View[]) oViewsList;
				res = Arrays.copyOf(vlist, vlist.length);
			}else if(oViewsList.getClass().equals(ArrayList.class)){
				ArrayList<View> vlist =(ArrayList<View>) oViewsList;
				res = new View[vlist.size()];
				res = vlist.toArray(res);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	// Opens the hidden window manager singleton and its list of root views via reflection.
	protected static void getAccessToWindowManager() 
			throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
		Class<?> clazz = Class.forName(getWindowManagerClassName());
		AndroidHook.winManagerInstanceField = clazz.getDeclaredField(getWindowManagerInstanceName());
		AndroidHook.viewsField = clazz.getDeclaredField("mViews");
		
		AndroidHook.winManagerInstanceField.setAccessible(true);
		AndroidHook.viewsField.setAccessible(true);
	}
	
	/**
	 * The *Sync calls block until the event is dispatched, so these helpers must not run on the UI
	 * thread.
	 */
	public static void sendMotionEvent(MotionEvent ev){
		Instrumentation instr = new Instrumentation();
		instr.sendPointerSync(ev);
	}
	
	public static void sendKeyEvent(KeyEvent ev){
		Instrumentation instr = new Instrumentation();
		instr.sendKeySync(ev);
	}
	
	public static void sendKeys(String val){
		Instrumentation instr = new Instrumentation();
		instr.sendStringSync(val);
	}
	
	public static void sendKeyDownUpSync(int keycode){
		Instrumentation instr = new Instrumentation();
		instr.sendKeyDownUpSync(keycode);
	}
	  
	
	public static IWindowManager getIwindowManager(){
		return IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
	}
	
	
}
