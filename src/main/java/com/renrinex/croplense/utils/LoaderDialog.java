package com.renrinex.croplense.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Class to handle Dialog display activities
 */
public class LoaderDialog {

	private Activity mContext;
	private ProgressDialog progressdialog ;
	public LoaderDialog(Activity ctx) {
		mContext = ctx;
	}

	/**
	 * This method shows loader on UI thread with a message
	 * @param strMsg
	 */
	public void showLoader(String strMsg)
	{
		// Hiding is posted to the same UI queue first, so it runs before the new show and an
		// earlier dialog is dismissed rather than lost when the field is overwritten.
		hideLoader();
		mContext.runOnUiThread(new RunShowLoader(strMsg));
	}

	class RunShowLoader implements Runnable {

		private String strMsg;

		public RunShowLoader(String strMsg)
		{
			this.strMsg = strMsg;
		}

		@Override
		public void run() {
			try {
				progressdialog  = ProgressDialog.show(mContext, "", strMsg);
			} catch (Exception e) {
				// Left null so that a later hideLoader has nothing to dismiss.
				progressdialog  = null;
				ExceptionHandler.uncaughtException(mContext, e);
			}
		}
	}

	/**
	 * This method is used to hide  loader
	 */
	public void hideLoader()
	{
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if (progressdialog  != null
							&& progressdialog .isShowing()) {
						progressdialog .dismiss();
					}
					progressdialog = null;
				} catch (Exception e) {
					ExceptionHandler.uncaughtException(mContext, e);
				}
			}
		});
	}

}
