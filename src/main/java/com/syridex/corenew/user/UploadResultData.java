/*
 * Holds the server's reply to an upload: level, newly earned stars and total stars.
 */
package com.syridex.corenew.user;

import com.syridex.mark.UnMix;

public class UploadResultData implements UnMix {
    public String level;
    public int new_star;
    public int total_star;
}
