package org.braretro.kernel;

/**
 * Final, with a package-private constructor, so only org.braretro.kernel can create instances.
 */
public final class BrCastDurables {

    BrCastDurables() {
    }

}
