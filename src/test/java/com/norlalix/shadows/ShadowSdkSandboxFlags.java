package com.norlalix.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager fails in ActivityThread's sdk-sandbox check on SDK 35; the flag is off here. */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class ShadowSdkSandboxFlags {
	/**
	 * Returning false keeps ActivityThread off the sdk-sandbox path, so LocalActivityManager can
	 * start tab activities on SDK 35.
	 */
	@Implementation
	public static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
