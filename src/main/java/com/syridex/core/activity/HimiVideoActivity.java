package com.syridex.core.activity;

/**
 * The second player ("youku_player" episodes): plays the episode given by extra_id and extra_type
 * (and extra_name as its title) as AliyunVideoActivity does.
 */
public class HimiVideoActivity extends AliyunVideoActivity {
}
