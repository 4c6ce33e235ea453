/*
 * Version check answer: a new-version flag, its name, description and link.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class VersionInfo implements UnMix {
    public boolean has_new_version;
    public String version_name;
    public String desc;
    public String url;
}
