/*
 * Lacks SUCCESS and the real enum's error-dialog methods.
 */
package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API: the initialization failure reasons, only those
 * PlayerFragment's switch names. The stand-in player never fails to initialize.
 */
public enum YouTubeInitializationResult {
	INTERNAL_ERROR,
	UNKNOWN_ERROR,
	SERVICE_MISSING,
	SERVICE_DISABLED,
	SERVICE_INVALID,
	ERROR_CONNECTING_TO_SERVICE,
	NETWORK_ERROR,
	SERVICE_VERSION_UPDATE_REQUIRED
}
