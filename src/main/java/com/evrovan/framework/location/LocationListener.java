package com.evrovan.framework.location;

/**
 * 位置校准监听接口
 * 
 */
public interface LocationListener {

	/**
	 * 收到定位结果时触发该方法
	 * 
	 * @param locationInfo 定位信息，定位失败时为null
	 */
	public void onLocated(LocationInfo locationInfo);
}
