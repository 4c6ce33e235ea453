/*
 * An empty marker type implementing UnMix; it holds no data.
 */
package com.syridex.englishnew.msg;

import com.syridex.mark.UnMix;

public class EventModifyInfo implements UnMix {
}
