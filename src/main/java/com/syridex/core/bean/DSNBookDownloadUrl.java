/*
 * An empty bean marked UnMix that carries no fields at all.
 */
package com.syridex.core.bean;

import com.syridex.mark.UnMix;

public class DSNBookDownloadUrl implements UnMix {
}
