/*
 * Stand-in for the AdMogo ad SDK (not available here): releases the SDK's resources; the stand-in
 * holds none.
 */
package com.admogo;

public class AdMogoManager {
	public static void clear() {
	}
}
