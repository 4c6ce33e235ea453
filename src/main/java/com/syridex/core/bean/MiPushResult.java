/*
 * Holds an alias string and a list of tag strings, nothing more.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

import java.util.List;

public class MiPushResult implements UnMix {
    public String alias;
    public List<String> tags;
}
