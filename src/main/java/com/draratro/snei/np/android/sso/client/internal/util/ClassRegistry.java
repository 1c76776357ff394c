package com.draratro.snei.np.android.sso.client.internal.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds, for each activity class the client needs, the activity the app declares for it in its
 * manifest: the class itself or a subclass.
 */
public class ClassRegistry {

	private final Context context;

	public ClassRegistry(Context context) {
		this.context = context;
	}

	/**
	 * Each requested class maps to the first declared activity assignable to it, or to null when
	 * the app declares none.
	 */
	public Map<Class<? extends Activity>, Class<? extends Activity>> resolve(List<Class<? extends Activity>> activities) {
		Map<Class<? extends Activity>, Class<? extends Activity>> result =
				new HashMap<Class<? extends Activity>, Class<? extends Activity>>();
		// Stays null when the package cannot be read; every requested class then maps to null.
		ActivityInfo[] declared = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			declared = info.activities;
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing is declared.
		}

		// A class requested twice is mapped once.
		for (Class<? extends Activity> activity : activities) {
			result.put(activity, findDeclared(activity, declared));
		}
		return result;
	}

	private Class<? extends Activity> findDeclared(Class<? extends Activity> activity, ActivityInfo[] declared) {
		if (declared != null) {
			for (ActivityInfo info : declared) {
				try {
					// Passing false loads the class without running its static initializers.
					Class<?> cls = Class.forName(info.name, false, context.getClassLoader());
					// The first assignable entry in manifest order wins. If the manifest declares
					// both a class and its subclass, the one listed first is returned.
					if (activity.isAssignableFrom(cls)) {
						return cls.asSubclass(Activity.class);
					}
				} catch (ClassNotFoundException e) {
					// Declared but not in the app; skipped.
				}
			}
		}
		return null;
	}
}
