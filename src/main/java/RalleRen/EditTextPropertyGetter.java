/*
 * Copies an EditText's hint into the properties under "hint" when the view is an EditText, and
 * returns whether the view matched so callers can try other getters.
 */
package RalleRen;

import android.view.View;
import android.widget.EditText;

import java.util.Properties;

public class EditTextPropertyGetter implements IViewPropertyGetter {
	public static final String HINT = "hint";

	/** {@inheritDoc} */
	@Override
	public boolean getProperties(Properties outViewProperties, View view) {
		if(view instanceof EditText) {
			unsafeGetProperties(outViewProperties, view);
			return true;
		}
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void unsafeGetProperties(Properties outViewProperties, View view) {
		EditText edt = (EditText) view;
		// Put properties to outProperties
		if (edt.getHint() != null) {
			// A null hint adds no key, so callers must treat a missing "hint" entry as no hint.
			outViewProperties.put(HINT, edt.getHint().toString());
		}
	}
}
