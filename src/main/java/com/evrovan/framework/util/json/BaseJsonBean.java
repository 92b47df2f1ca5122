/*
 * Abstract base for beans JsonMapper can fill; adds nothing to JsonBean.
 */
package com.evrovan.framework.util.json;

public abstract class BaseJsonBean implements JsonBean {

}
