// Stands in for nineoldandroids' AnimatorListenerAdapter under its obfuscated name (com.d.a.c_2):
// a listener whose callbacks do nothing until overridden.
package com.d.a;

/**
 * Unlike nineoldandroids' AnimatorListenerAdapter, this has no start or repeat callbacks.
 */
public class c_2 {

	/** The animation ended. */
	public void a(a_2 animation) {
	}

	/** The animation was cancelled. */
	public void b(a_2 animation) {
	}
}
