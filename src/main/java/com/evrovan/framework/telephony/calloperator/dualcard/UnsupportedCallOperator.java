/*
 * Fallback operator that always reports unavailable; everything else is the base behaviour.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

public class UnsupportedCallOperator extends DualCardOperator {
    @Override
    public boolean isAvailable() {
        return false;
    }
}
