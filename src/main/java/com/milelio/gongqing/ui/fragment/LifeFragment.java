/*
 * Fragment for the life section that finds its menu id in the static LeftMenuItem.leftMenus list,
 * which LoadingActivity always replaces before opening the home screen; getInstance ignores its
 * arguments.
 */
package com.milelio.gongqing.ui.fragment;

import android.support.v4.app.Fragment;

import com.milelio.gongqing.FusionCode;
import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.ui.base.BaseWorkLifeFragment;

public class LifeFragment extends BaseWorkLifeFragment
{
	@Override
	public Fragment getInstance(Object... objects)
	{
		return new LifeFragment();
	}

	/**
	 * Picks the menu entry with id 3; if none matches, menuId is left unchanged.
	 */
	@Override
	protected void getMenuId()
	{
		for (LeftMenuItem item : LeftMenuItem.leftMenus)
		{
			if (FusionCode.ID_LIFE == item.id)
			{
				menuId = item.id;
				break;
			}
		}
	}
}
