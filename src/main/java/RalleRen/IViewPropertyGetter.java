package RalleRen;

import android.view.View;

import java.util.Properties;

/**
 * Get a specific type of View's properties.
 */
public interface IViewPropertyGetter {
	/**
	 * Get the properties for view.
	 * @param outViewProperties The output view properties. This is where the properties are to be filled.
	 * @param view The view for which the properties are obtained.
	 * @return Return true if the view was of a specific type, else return false.
	 */
	public boolean getProperties(Properties outViewProperties, View view);

	/**
	 * Directly gives out the view properties without checking the type of view.
	 * @see #getProperties(Properties, View)
	 */
	public void unsafeGetProperties(Properties outViewProperties, View view);
}
