package com.syridex.corenew.bean;

import com.syridex.mark.UnMix;

/**
 * What the server gives to share: a title, a line of text and the link.
 */
public class ShareInfo implements UnMix {
    public String title;
    public String content;
    public String share_link;
}
