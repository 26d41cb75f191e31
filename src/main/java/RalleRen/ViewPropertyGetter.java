package RalleRen;

import android.view.View;

import java.util.Properties;

/**
 * Get the properties of the most general view (includes everything a view can have)
 */

public class ViewPropertyGetter implements IViewPropertyGetter {
	public static final String IS_ENABLED = "isEnabled";
	public static final String IS_SHOWN = "isShown";
	public static final String IS_FOCUSABLE = "isFocusable";

	/** {@inheritDoc} */
	@Override
	public boolean getProperties(Properties outViewProperties, View view) {
		unsafeGetProperties(outViewProperties, view);
		return true;
	}

	/**
	 * Directly gives out the view properties without checking the type of view
	 * @see #getProperties(Properties, View)
	 */
	@Override
	public void unsafeGetProperties(Properties outViewProperties, View view) {
		// Get the properties
		// Put properties to outProperties
		outViewProperties.put(IS_ENABLED, String.valueOf(view.isEnabled()));
		outViewProperties.put(IS_SHOWN, String.valueOf(view.isShown()));
		outViewProperties.put(IS_FOCUSABLE, String.valueOf(view.isFocusable()));
	}
}
