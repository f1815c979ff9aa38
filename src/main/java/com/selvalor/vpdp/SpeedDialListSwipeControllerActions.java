package com.selvalor.vpdp;

/**
 * Override these methods to handle the actions of SpeedDialListSwipeController; the position
 * handed on is the slot's hotkey number. Every default does nothing.
 */
public abstract class SpeedDialListSwipeControllerActions extends BlockListSwipeControllerActions {
}
