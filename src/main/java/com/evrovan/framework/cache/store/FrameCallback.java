package com.evrovan.framework.cache.store;

/**
 * 波形回调
 */
public interface FrameCallback {

	/**
	 * @param amplitude 振幅级别
	 * @param shouldPause 是否按暂停处理
	 * @param pcmDataTotalLength 当前计数
	 */
	public void onFrame(byte amplitude, boolean shouldPause, long pcmDataTotalLength);

}
