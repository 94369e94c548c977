package com.dream.era.countdown.event;

/**
 * 隐私指令
 */
public class PrivacyEvent {

}
