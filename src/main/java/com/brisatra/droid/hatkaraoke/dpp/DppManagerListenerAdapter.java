/*
 * Declares an empty public class with no fields or methods.
 */
package com.brisatra.droid.hatkaraoke.dpp;

public class DppManagerListenerAdapter {
}
