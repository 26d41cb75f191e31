/*
 * Stores a NumberPicker's current value as a string under "value". getProperties does this only
 * after confirming the view type, and returns false otherwise.
 */
package RalleRen;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Properties;

public class NumberPickerPropertyGetter implements IViewPropertyGetter {
	public static final String VALUE = "value";

	/** {@inheritDoc} */
	@Override
	public boolean getProperties(Properties outViewProperties, View view) {
		if(view instanceof NumberPicker) {
			unsafeGetProperties(outViewProperties, view);
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void unsafeGetProperties(Properties outViewProperties, View view) {
		// Calling this directly with a view that is not a NumberPicker throws ClassCastException.
		NumberPicker numPicker = (NumberPicker) view;
		// Put properties to outProperties
		outViewProperties.put(VALUE, String.valueOf(numPicker.getValue()));
		
	}
}
