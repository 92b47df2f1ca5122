/*
 * Keeps the two listener groups in priority queues ranked by call type. At construction it picks
 * the first available CallOperator from a fixed candidate list, falling back to BaseCallOperator.
 * Adding the first in-call listener creates a MonitorProviderImpl and starts the operator
 * listening with it; removing the last one stops it only for a BaseCallOperator. Listener methods
 * synchronize on the instance, and the getters return sorted array copies.
 */
package com.evrovan.framework.telephony.service;

import android.text.TextUtils;

import com.evrovan.framework.telephony.callevent.CallEvent;
import com.evrovan.framework.telephony.callevent.InCallEventListener;
import com.evrovan.framework.telephony.calloperator.BaseCallOperator;
import com.evrovan.framework.telephony.calloperator.CallOperator;
import com.evrovan.framework.telephony.calloperator.dualcard.GeminiCallOperator;
import com.evrovan.framework.telephony.calloperator.dualcard.HTC328CallOperator;
import com.evrovan.framework.telephony.calloperator.dualcard.MultiSimCallOperator;
import com.evrovan.framework.telephony.calloperator.dualcard.SecondCardCallOperator;
import com.evrovan.framework.telephony.calloperator.dualcard.UnsupportedCallOperator;
import com.evrovan.framework.telephony.calloperator.dualcard.XT800PlusCallOperator;
import com.evrovan.framework.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

public class CallEventRegistryImpl implements CallEventRegistry {

	/**
	 * Both comparators rank by getCallType through compareValues, so higher call types are
	 * notified first and win the stop-at-OFFHOOK loops.
	 */
	private Comparator<CallEvent> outListenerComparator = new Comparator<CallEvent>() {
		@Override
		public int compare(CallEvent l, CallEvent r) {
			return compareValues(l.getCallType(), r.getCallType());
		}
	};
	private PriorityBlockingQueue<CallEvent> outListeners = new PriorityBlockingQueue<CallEvent>(10, outListenerComparator);

	
	private Comparator<InCallEventListener> listenerComparator = new Comparator<InCallEventListener>() {
		@Override
		public int compare(InCallEventListener l, InCallEventListener r) {
			return compareValues(l.getCallType(), r.getCallType());
		}
	};
    private PriorityBlockingQueue<InCallEventListener> listeners = new PriorityBlockingQueue<InCallEventListener>(10, listenerComparator);
    private MonitorProviderImpl monitorProvider;

    private CallOperator callOperator;

    public CallEventRegistryImpl(){
        initOperator();
    }
    
    /**
     * Orders higher values first.
     */
    private int compareValues(int l, int r) {
    	// Example: compareValues(1, 2) returns 1, which places the type-2 listener before the
    	// type-1 listener.
    	if (l < r) {
    		return 1;
    	} else if (l == r) {
    		return 0;
    	}
		return -1;
	}

    /**
     * Candidate operators, tried in this order.
     */
    private List<Class> getOperatorClasses(){
        List<Class> l = new ArrayList<Class>();
        l.add(GeminiCallOperator.class);
        l.add(HTC328CallOperator.class);
        // MultiSimCallOperator is a candidate only when this property is empty or contains neither
        // "3.1" nor "4". For example, "5.0" keeps it, while "4.1" or "3.1" drops it.
        String emui = AppUtils.getSystemProperty("ro.build.version.emui");

        if((TextUtils.isEmpty(emui)) || ((emui.indexOf("3.1")==-1) && (emui.indexOf("4")==-1)) ) {
        	l.add(MultiSimCallOperator.class);
        }
        l.add(XT800PlusCallOperator.class);
        l.add(UnsupportedCallOperator.class);
        l.add(SecondCardCallOperator.class);
        return l;
    }

    /**
     * Picks the first available operator, falling back to the base one.
     */
    private void initOperator(){
        List<Class> list = getOperatorClasses();
        // The try wraps the whole loop, so one candidate that fails to instantiate ends the search
        // and the base operator is used.
        try{
            for(Class cls: list){
                CallOperator operator = (CallOperator) cls.newInstance();
                if(operator.isAvailable()){
                    this.callOperator = operator;
                    break;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        if(callOperator == null){
            callOperator = new BaseCallOperator();
        }
    }
	

	@Override
	public synchronized void addListener(InCallEventListener lis) {
		if(!listeners.contains(lis)){
			listeners.add(lis);
		}
        // Listening starts once there is exactly one listener and no provider yet; the null check
        // keeps it from starting twice.
        if(listeners.size() == 1 && monitorProvider == null){
            monitorProvider = new MonitorProviderImpl();
            callOperator.startListening(monitorProvider);
        }
	}

	@Override
	public synchronized InCallEventListener[] getListeners() {
		// The array copy of a PriorityBlockingQueue is not in priority order, hence the sort.
		// Callers then iterate the copy outside the lock.
		InCallEventListener[] lis = listeners.toArray(new InCallEventListener[0]);
		Arrays.sort(lis, listenerComparator);
		return lis;
	}

	@Override
	public synchronized void removeListener(InCallEventListener lis) {
        if(listeners.contains(lis)){
            listeners.remove(lis);
        }
        // Stopping happens only for a BaseCallOperator (instanceof, so subclasses match too). For
        // any other operator the provider stays set, and addListener will not start a second one.
        if(listeners.size() == 0 && monitorProvider != null){
            if(callOperator instanceof BaseCallOperator){
                callOperator.stopListening(monitorProvider);
                monitorProvider = null;
            }
        }
	}

	@Override	
	public synchronized void addOutListener(CallEvent lis) {
		// contains compares with equals, so a listener equal to one already held is stored only
		// once.
		if(!outListeners.contains(lis)) {
			outListeners.add(lis);
		}
	}

	@Override
	public synchronized CallEvent[] getOutListeners() {
		CallEvent[] los = outListeners.toArray(new CallEvent[0]);
		Arrays.sort(los, outListenerComparator);
		return los;
	}

	@Override
	public synchronized void removeOutListener(CallEvent lis) {
		if(outListeners.contains(lis)) {
			outListeners.remove(lis);
		}
	}
	
    @Override
    public boolean isCallActive() {
        // The result is whatever the operator's endCall returns; an exception from it is printed
        // and yields false.
        if(callOperator != null){
            try {
                return callOperator.endCall();
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
        return false;
    }
    
}
