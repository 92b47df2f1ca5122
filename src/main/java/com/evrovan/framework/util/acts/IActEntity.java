/*
 * Task contract; ActEntityFactory builds fields of this type recursively.
 */
package com.evrovan.framework.util.acts;

/**
 * 任务接口,所有任务的类型都需要实现这个接口
 */
public interface IActEntity {
    
    void doAct();
}
