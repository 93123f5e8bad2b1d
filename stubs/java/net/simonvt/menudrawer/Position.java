package net.simonvt.menudrawer;

/**
 * Stand-in for the modified MenuDrawer library (not served): the sides a menu can open from.
 */
public enum Position {
    LEFT, RIGHT, LEFT_RIGHT
}
