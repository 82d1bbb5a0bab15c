/*
 * Reports whether a package with the given name is installed, by asking PackageManager for its
 * info and treating NameNotFoundException as not installed.
 */
package com.talrinex.aixinpeihu.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckInstallation {

	public static boolean checkInstallation(String packname, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packname,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
