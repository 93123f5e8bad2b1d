package com.milelio.gongqing.ui.fragment;

import android.support.v4.app.Fragment;

import com.milelio.gongqing.bean.LeftMenuItem;
import com.milelio.gongqing.ui.base.BaseWorkLifeFragment;

public class TranFragment extends BaseWorkLifeFragment
{
	@Override
	public Fragment getInstance(Object... objects)
	{
		return new TranFragment();
	}

	/**
	 * Picks the menu entry with id 27; if none matches, menuId is left unchanged.
	 */
	@Override
	protected void getMenuId()
	{
		for (LeftMenuItem item : LeftMenuItem.leftMenus)
		{
			if (27 == item.id)
			{
				menuId = item.id;
				break;
			}
		}
	}
}
