package com.valteza.tools;

import com.valteza.comm.test.activity.i.TitleBar;

/**
 * Pairs adding and removing a menu on a screen's TitleBar.
 */
public interface MenuCallBack {
    /**
     * @param bar 该界面的TitleBar
     */
    public void createMenu(TitleBar bar);

    /**
     * @param bar 该界面的TitleBar
     */
    public void destroyMenu(TitleBar bar);
}
