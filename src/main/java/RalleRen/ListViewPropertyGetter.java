/*
 * Records a ListView's first visible adapter position as a decimal string under
 * "firstVisiblePosition". For any other view it adds nothing and returns false.
 */
package RalleRen;

import android.view.View;
import android.widget.ListView;

import java.util.Properties;

public class ListViewPropertyGetter implements IViewPropertyGetter {
	public static final String FIRST_VISIBLE_POSITION = "firstVisiblePosition";

	/** {@inheritDoc} */
	@Override
	public boolean getProperties(Properties outViewProperties, View view) {
		if(view instanceof ListView) {
			unsafeGetProperties(outViewProperties, view);
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void unsafeGetProperties(Properties outViewProperties, View view) {
		// The cast is unchecked here; getProperties guards it with the instanceof test before
		// calling this method.
		ListView lv = (ListView) view;

		// Put properties to outProperties
		outViewProperties.put(FIRST_VISIBLE_POSITION, String.valueOf(lv.getFirstVisiblePosition()));
	}
}
