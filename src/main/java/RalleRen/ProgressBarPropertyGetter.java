/*
 * Reports a ProgressBar's current progress, its maximum and a fixed minimum as strings, adding the
 * three keys only when the view is a ProgressBar.
 */
package RalleRen;

import android.view.View;
import android.widget.ProgressBar;

import java.util.Properties;

public class ProgressBarPropertyGetter implements IViewPropertyGetter {
	public static final String VALUE = "value"; // Current progress
	public static final String MAX_VALUE = "maxValue"; // Max progress 
	public static final String MIN_VALUE = "minValue"; // Min progress - always set 0

	/** {@inheritDoc} */
	@Override
	public boolean getProperties(Properties outViewProperties, View view) {
		if(view instanceof ProgressBar) {
			unsafeGetProperties(outViewProperties, view);
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void unsafeGetProperties(Properties outViewProperties, View view) {
		ProgressBar pb = (ProgressBar) view;
		// Put properties to outProperties
		outViewProperties.put(VALUE, String.valueOf(pb.getProgress()));
		// For example, a bar at 30 of 100 yields value "30" and maxValue "100".
		outViewProperties.put(MAX_VALUE, String.valueOf(pb.getMax()));
		// The minimum is written as the literal "0" rather than read from the bar.
		outViewProperties.put(MIN_VALUE, String.valueOf(0));
	}
}
