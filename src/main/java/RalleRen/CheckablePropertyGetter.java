package RalleRen;

import android.view.View;
import android.widget.Checkable;

import java.util.Properties;

/**
 * Get the properties of a checkable view like a CheckBox or a Wifi Button or a CompoundButton etc...
 */
public class CheckablePropertyGetter implements IViewPropertyGetter {
	public static String IS_CHECKED = "isChecked";
	
	@Override
	public boolean getProperties(Properties outProperties, View view) {
		if(view instanceof Checkable) {
			unsafeGetProperties(outProperties, view);
			return true;
		}
		return false;
	}

	@Override
	public void unsafeGetProperties(Properties outProperties, View view) {
		Checkable chkView = (Checkable) view;
		// Put properties to outProperties
		outProperties.put(IS_CHECKED, String.valueOf(chkView.isChecked()));
	}
}
