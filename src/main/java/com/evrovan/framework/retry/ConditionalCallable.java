package com.evrovan.framework.retry;

import java.util.concurrent.Callable;

/**
 * GuardedTask.invoke calls call(Object) instead of call() whenever the argument is non-null.
 */
public interface ConditionalCallable extends Callable<Object> {

    /**
     * 测试是否已满足条件
     *
     * @param o 满足条件的数据类型
     * @return 是否满足条件
     */
    boolean call(Object o);
}
