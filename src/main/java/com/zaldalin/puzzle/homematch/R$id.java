/*
 * Holds one view resource identifier in a non-final static field.
 */
package com.zaldalin.puzzle.homematch;

/** @noinspection ALL*/
public final class R$id {
	public static int unitySurfaceView = 2131362364;
}
