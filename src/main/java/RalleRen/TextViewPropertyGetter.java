/*
 * Captures a TextView's text and selection bounds as strings when the view is a TextView. Because
 * EditText extends TextView, the same check also matches edit fields.
 */
package RalleRen;

import android.view.View;
import android.widget.TextView;

import java.util.Properties;

public class TextViewPropertyGetter implements IViewPropertyGetter {
	public static final String TEXT = "text";
	public static final String SELECTION_START = "selectionStart";
	public static final String SELECTION_END = "selectionEnd";

	/** {@inheritDoc} */
	@Override
	public boolean getProperties(Properties outViewProperties, View view) {
		if(view instanceof TextView) {
			unsafeGetProperties(outViewProperties, view);
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void unsafeGetProperties(Properties outViewProperties, View view) {
		TextView tv = (TextView) view;
		// Put properties to outProperties
		outViewProperties.put(TEXT, tv.getText().toString());
		// Both selection offsets come back as -1 when the view has no selection, and are then
		// stored as "-1".
		outViewProperties.put(SELECTION_START, String.valueOf(tv.getSelectionStart()));
		outViewProperties.put(SELECTION_END, String.valueOf(tv.getSelectionEnd()));
	}
}
