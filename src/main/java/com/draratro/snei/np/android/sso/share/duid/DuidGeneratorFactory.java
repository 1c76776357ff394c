package com.draratro.snei.np.android.sso.share.duid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.Collections;
import java.util.UUID;

/**
 * Builds the generator of the device's unique id (DUID): a random id made once per install and
 * kept in the app's private preferences, so no permission is needed.
 */
public final class DuidGeneratorFactory {

	public interface DuidGenerator {
		String generateDuid();
	}

	private DuidGeneratorFactory() {
	}

	public static Collection<String> getRequiredPermissions(Context context) {
		return Collections.emptySet();
	}

	public static DuidGenerator createGenerator(Context context) {
		final SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("sso_duid",
				Context.MODE_PRIVATE);
		return new DuidGenerator() {
			@Override
			public String generateDuid() {
				// The class lock stops two generators from each making a different id before the
				// first one is saved.
				synchronized (DuidGeneratorFactory.class) {
					String duid = preferences.getString("duid", null);
					if (duid == null) {
						// With the dashes removed the id is 32 hex characters.
						duid = UUID.randomUUID().toString().replace("-", "");
						// apply writes to disk in the background but updates the preferences in
						// memory at once, so the next read sees this id.
						preferences.edit().putString("duid", duid).apply();
					}
					return duid;
				}
			}
		};
	}
}
