/*
 * Holds identifiers of three style resources in non-final static fields.
 */
package com.zaldalin.puzzle.homematch;

/** @noinspection ALL*/
public final class R$style {
	public static int BaseUnityTheme = 2131820706;
	public static int UnityThemeSelector = 2131820825;
	public static int UnityThemeSelector_Translucent = 2131820826;
}
