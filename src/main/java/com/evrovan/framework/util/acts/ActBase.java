/*
 * Base IActEntity with an empty doAct, so subclasses need not supply one.
 */
package com.evrovan.framework.util.acts;

public abstract class ActBase implements IActEntity {
    
    @Override
    public void doAct() {
        
    }
}
