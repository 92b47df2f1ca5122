package com.evrovan.dictation.main.event;

/**
 * @Description BottomTabbar中Tab选中消息
 * @Project SledogForAndroid
 * @Package com.evrovan.dictation.main.event
 */
public class TabSelectedEvent {
    /**
     * Position of the reselected tab, 0 to 2, matching MainTabActivity.FIRST to THIRD.
     */
    public int position;

    public TabSelectedEvent(int position) {
        this.position = position;
    }
}
