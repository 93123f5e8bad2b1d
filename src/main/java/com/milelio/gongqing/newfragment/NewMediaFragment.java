/*
 * Media variant of BaseGameMediaFragment: it picks the left-menu entry whose id equals
 * FusionCode.ID_MEDIA and sets TYPE to 2.
 */
package com.milelio.gongqing.newfragment;

import android.support.v4.app.Fragment;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.ui.base.BaseGameMediaFragment;

public class NewMediaFragment extends BaseGameMediaFragment {
    @Override
    protected void getMenuId() {
        // If no entry matches, menuId is left unchanged; TYPE is still set.
        for (LeftMenuItem item : LeftMenuItem.leftMenus) {
            if (FusionCode.ID_MEDIA == item.id) {
                menuId = item.id;
                break;
            }
        }
        TYPE = 2;
    }

    @Override
    public Fragment getInstance(Object... params) {
        return new NewMediaFragment();
    }
}
