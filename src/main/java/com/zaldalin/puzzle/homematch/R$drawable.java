/*
 * Holds one drawable resource identifier in a non-final static field.
 */
package com.zaldalin.puzzle.homematch;

/** @noinspection ALL*/
public final class R$drawable {
	public static int unity_static_splash = 2131231139;
}
