package com.syridex.picbook.event;

/** Takes the book reader back to page 0. */
public class ResetPagerEvent {
}
