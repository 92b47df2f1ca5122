package com.evrovan.dictation.main.event;

/**
 * @Description 账号登录成功
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.main.event
 */
public class AccountLoginEvent {

}
