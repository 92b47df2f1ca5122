/*
 * Common contract: attach or detach a provider's monitors, end the current call, and report
 * whether the operator can work here.
 */
package com.evrovan.framework.telephony.calloperator;

import com.evrovan.framework.telephony.service.MonitorProvider;

public interface CallOperator {
    void startListening(MonitorProvider provider);

    void stopListening(MonitorProvider provider);

    boolean endCall();

    boolean isAvailable();
}
