/*
 * Public fields for one account: its ids, name and three avatar sizes, named exactly as the keys
 * they are filled from.
 */
package com.evrovan.framework.passport.account;

import com.evrovan.framework.util.acts.ActBase;

/**
 * 通行证帐号信息，由ActEntityFactory从登录结果的JSON按字段名填充
 */
public class AccountDetail extends ActBase {
    public String sgid;
    public String userid;
    public String uniqname;
    public String mid_avatar;
    public String tiny_avatar;
    public String large_avatar;
}
