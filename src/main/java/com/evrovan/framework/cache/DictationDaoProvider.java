/*
 * Supplies the CacheDao in use and tells whether two account strings name one account.
 */
package com.evrovan.framework.cache;

public interface DictationDaoProvider {
	CacheDao getDao();
	boolean isSameAccount(String lastAccount, String thisAccount);
}
