package org.braretro.utils;

import org.braretro.kernel.KeysAccessor2;

/**
 * Same bridge as KeysAccessorImpl, registered for KeysAccessor2 in its own package.
 */
final class KeysAccessor2Impl extends KeysAccessor2 {
    /*
     * We will have to use the getter method in order to 'export' the PATH_TO_GENERAL_PROPS
     * of a class that lives in another package.
     *
     * @see org.braretro.kernel.KeysAccessor2#getPath2GeneralPropsFacade()
     */
    @Override
    protected String getPath2GeneralPropsFacade() {
        // The kernel package reaches this path only through KeysAccessor2, whose implementation
        // sits here beside Keys.
        return Keys.PATH_TO_GENERAL_PROPS;
    }
}
