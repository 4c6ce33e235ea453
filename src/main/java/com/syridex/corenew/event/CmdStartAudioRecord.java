package com.syridex.corenew.event;

/**
 * Command from the server: start recording on a page.
 */
public class CmdStartAudioRecord {
    public Integer pageNum;

    public CmdStartAudioRecord(Integer pageNum) {
        this.pageNum = pageNum;
    }
}
