/*
 * Immutable bundle of the public key, the scripts' listener and the localized text source. It lets
 * init run later with what staticInit was given; AppStart passes null for the text source.
 */
package com.zaldalin.puzzle.zaldalin3d.IAP;

import com.zaldalin.puzzle.zaldalin3d.Localization.BCLocalizedString;

/**
 * The arguments of staticInit, kept until init can run.
 */
public class IAPConfig {
    public final String publicKey;
    public final BCIAPListener listener;
    public final BCLocalizedString localizedString;

    public IAPConfig(String publicKey, BCIAPListener listener, BCLocalizedString localizedString) {
        this.publicKey = publicKey;
        this.listener = listener;
        this.localizedString = localizedString;
    }
}
