/*
 * Lookup of display text by key, kept by IAPConfig for the billing code.
 */
package com.zaldalin.puzzle.zaldalin3d.Localization;

/**
 * Handed in by the game's scripts: the localized text for a key.
 */
public interface BCLocalizedString {
    String getString(String key);
}
