package com.syridex.englishnew.msg;

public class PlainEvent {
}
