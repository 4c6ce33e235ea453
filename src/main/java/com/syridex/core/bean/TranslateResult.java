package com.syridex.core.bean;

import com.syridex.mark.UnMix;

/**
 * The server's English for a Chinese sentence.
 */
public class TranslateResult implements UnMix {
    public String en;
}
