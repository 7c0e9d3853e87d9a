package org.braretro.utils;

import org.braretro.properties.KeysAccessor;

/**
 * Registered by UtilsPackageRegister so the other package can read Keys.PATH_TO_GENERAL_PROPS
 * without making it public.
 */
final class KeysAccessorImpl extends KeysAccessor {
    /*
     * We will have to use the getter method in order to 'export' the PATH_TO_GENERAL_PROPS
     * of a class that lives in another package.
     *
     * @see org.braretro.properties.KeysAccessor#getPath2GeneralPropsFacade()
     */
    @Override
    protected String getPath2GeneralPropsFacade() {
        return Keys.PATH_TO_GENERAL_PROPS;
    }
}
