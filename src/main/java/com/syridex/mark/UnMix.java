package com.syridex.mark;

/**
 * Marks classes whose field names must stay as they are, because Gson maps JSON onto them.
 */
public interface UnMix {
}
