package com.syridex.mark;

/**
 * A plain object whose public methods keep their names, for targets found by reflection (e.g. an
 * ObjectAnimator's property setter).
 */
public class UnMixObject {
}
