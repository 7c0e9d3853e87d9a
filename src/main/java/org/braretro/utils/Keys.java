package org.braretro.utils;

/**
 * A small class to put together some of the more "structural" properties
 * of Message.
 * <br>
 * They're fixed, so if they need to be changed, it'll be pretty easy to do searching
 * by the code.
 */
final class Keys {

    /*
     * The path to the directory holding the general properties (cfg) files.
     */
    protected static String PATH_TO_GENERAL_PROPS = "./";
}
