package com.renrinex.croplense.sheets;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renrinex.croplense.R;

import java.util.List;

/**
 * Builds bottom sheets for common actions.
 */
public class BottomSheetHelper
{
	/**
	 * A sheet listing every app that can handle the share intent; each entry sends the intent to
	 * that app only.
	 */
	public static BottomSheet.Builder shareAction(Activity activity, Intent shareIntent)
	{
		BottomSheet.Builder builder = new BottomSheet.Builder(activity)
				.title(activity.getResources().getString(R.string.bottom_sheet_share_title));
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
		for (ResolveInfo info : apps)
		{
			Intent intent = new Intent(shareIntent);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
			builder.item(info.loadLabel(pm), info.loadIcon(pm), intent);
		}
		return builder;
	}
}
