/*
 * Contract for a central registry of two listener groups, in-call listeners and out (CallEvent)
 * listeners. Each group can be added to, removed from and fetched as an array for notification,
 * plus a query on whether a call is active.
 */
package com.evrovan.framework.telephony.service;

import com.evrovan.framework.telephony.callevent.CallEvent;
import com.evrovan.framework.telephony.callevent.InCallEventListener;

public interface CallEventRegistry {

    /**
     * 注册监听者, 集中得到通话状态的相关信息
     */
    public void addListener(InCallEventListener lis);
    
    /**
     * get listeners for notify
     */
    public InCallEventListener[] getListeners();
    
    /**
     * 移除监听者
     */
    public void removeListener(InCallEventListener lis);

    /**
     * 注册用户接听的监听者
     */
    public void addOutListener(CallEvent lis);
    
    /**
     * 获取监听者以便进行通知
     */
    public CallEvent[] getOutListeners();
    
    /**
     * 移除用户接听监听者
     */
    public void removeOutListener(CallEvent lis);
    
    /**
     * 是否有电话在进行中
     */
    public boolean isCallActive();

}
