package com.welvitro.EventInterceptor;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class AndroidKeyStringConverter {
	private static AndroidKeyStringConverter instance = null;
	private IKeystringConvertor keyConverter;
	
	/**
	 * The singleton is created on first use.
	 */
	private static AndroidKeyStringConverter getInstance(){
		if(instance == null)
			instance = new AndroidKeyStringConverter();
		return instance;
	}
	
	/**
	 * KeyEvent.keyCodeToString and keyCodeFromString exist from API 12. Older levels fall back to
	 * reflection over the KeyEvent fields.
	 */
	private AndroidKeyStringConverter(){
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
			keyConverter  = new advancedConverter();
		else
			keyConverter = new OldApiKeyConverter();
	}
	
	public static String Convert(int keyCode){
		return AndroidKeyStringConverter.getInstance().keyConverter.Convert(keyCode);
	}
	
	public static int Convert(String keyName){
		return AndroidKeyStringConverter.getInstance().keyConverter.Convert(keyName);
	}
		
	private interface IKeystringConvertor{
		String Convert(int keyCode);
		int Convert(String keyName);
	}
	
	// Looks up KEYCODE_* constants of KeyEvent by reflection on older platforms.
	private class OldApiKeyConverter implements IKeystringConvertor{
		private ArrayList<Field> keyfields = null;
		public OldApiKeyConverter(){
			if(keyfields == null){
				keyfields = new ArrayList<Field>();
				Field[] fields = KeyEvent.class.getFields();
				for(int i = 0; i < fields.length; i++){
					// Keeps any public field whose name contains KEYCODE anywhere, not only as a
					// prefix.
					if(fields[i].getName().contains("KEYCODE"))
						keyfields.add(fields[i]);
				}
			}
		}
		
		
		@Override
		public String Convert(int keyCode) {
			// The first field whose value equals keyCode wins. When nothing matches, an empty
			// string is returned.
			for(Field f : keyfields){
				f.setAccessible(true);
				try {
					if(f.getInt(null) == keyCode)
						return f.getName();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return "";
		}

		@Override
		public int Convert(String keyName) {
			// Field names are compared ignoring case. When no field matches, -1 is returned.
			for(Field f : keyfields){
				f.setAccessible(true);
				if(!f.getName().equalsIgnoreCase(keyName))
					continue;
				else
					try {
						return f.getInt(null);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
			}
			return -1;
		}
		
	}
	
	private class advancedConverter implements IKeystringConvertor{
		
		public advancedConverter(){
		
		}
		
		@Override
		public String Convert(int keyCode) {
			return  KeyEvent.keyCodeToString(keyCode);
		}

		@Override
		public int Convert(String keyName) {
			
			return KeyEvent.keyCodeFromString(keyName);
		}
		
	}

}
