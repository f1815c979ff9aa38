/*
 * Three exclusive states, so a row shows the buttons of at most one side at a time.
 */
package com.selvalor.vpdp;

/**
 * Which swipe buttons a row of a swipe controller shows: none, those on the left, or those on
 * the right.
 */
enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
