/*
 * A callback with no arguments and no result.
 */
package com.evrovan.framework.util;

public interface Action {
	/**
	 * 执行的动作, 调用线程由调用函数决定
	 */
	void perform();
}
