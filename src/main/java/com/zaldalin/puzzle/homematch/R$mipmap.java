/*
 * Holds identifiers of four mipmap resources in non-final static fields.
 */
package com.zaldalin.puzzle.homematch;

/** @noinspection ALL*/
public final class R$mipmap {
	public static int app_icon = 2131623936;
	public static int app_icon_round = 2131623937;
	public static int ic_launcher_background = 2131623938;
	public static int ic_launcher_foreground = 2131623939;
}
