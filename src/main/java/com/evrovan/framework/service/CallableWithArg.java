/*
 * A Callable returning Boolean that also offers a call taking one untyped argument.
 */
package com.evrovan.framework.service;

import java.util.concurrent.Callable;

public interface CallableWithArg extends Callable<Boolean> {
	boolean call(Object arg) throws Exception;
}
