/*
 * Holds identifiers of seven string resources in non-final static fields, which are not
 * compile-time constants, so readers always see the current value.
 */
package com.zaldalin.puzzle.homematch;

/** @noinspection ALL*/
public final class R$string {
	public static int FreeformWindowOrientation_landscape = 2131755009;
	public static int FreeformWindowOrientation_portrait = 2131755010;
	public static int FreeformWindowSize_maximize = 2131755011;
	public static int FreeformWindowSize_phone = 2131755012;
	public static int FreeformWindowSize_tablet = 2131755013;
	public static int app_name = 2131755043;
	public static int game_view_content_description = 2131755089;
}
