/*
 * Shared base for the two-card operators. It supplies a thin reflective-call helper and a way to
 * make a second MonitorProvider of the same class, which subclasses use to get a separate set of
 * monitors for the other card.
 */
package com.evrovan.framework.telephony.calloperator.dualcard;

import com.evrovan.framework.telephony.calloperator.BaseCallOperator;
import com.evrovan.framework.telephony.service.MonitorProvider;
import com.evrovan.framework.util.ReflectUtil;

public class DualCardOperator extends BaseCallOperator {
    protected Object invokeOperatorMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] params) {
        return ReflectUtil.invokeMethod(obj, methodName, paramTypes, params);
    }

    /**
     * Returns null for a null provider, or when the class can't be instantiated, for example when
     * it has no accessible no-argument constructor.
     */
    protected MonitorProvider createInstance(MonitorProvider provider) {
        MonitorProvider result = null;
        try {
            Class<?> c;
            if (provider == null || (c = provider.getClass()) == null) {
                result = null;
            } else {
                result = (MonitorProvider) c.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return result;
    }
}
