/*
 * Switches the fragment shown in the single container R.id.layout_frame. A host first hands over
 * its FragmentManager through registerFragment. addFragmentToStack then maps a fragment class to
 * an instance and replaces the container's contents in one transaction. The manager is a lazily
 * created process-wide singleton, so it keeps whichever FragmentManager was registered last.
 */
package com.milelio.gongqing.logic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.milelio.gongqing.R;
import com.milelio.gongqing.newfragment.NewGameFragment;
import com.milelio.gongqing.newfragment.NewMediaFragment;
import com.milelio.gongqing.ui.fragment.GameFragment;
import com.milelio.gongqing.ui.fragment.HappyFragment;
import com.milelio.gongqing.ui.fragment.HomeFragment;
import com.milelio.gongqing.ui.fragment.LifeFragment;
import com.milelio.gongqing.ui.fragment.MediaFragment;
import com.milelio.gongqing.ui.fragment.MeetingFragment;
import com.milelio.gongqing.ui.fragment.ReadFragment;
import com.milelio.gongqing.ui.fragment.SocialityFragment;
import com.milelio.gongqing.ui.fragment.TaskFragment;
import com.milelio.gongqing.ui.fragment.TranFragment;
import com.milelio.gongqing.ui.fragment.TvFragment;
import com.milelio.gongqing.ui.fragment.VoteFragment;
import com.milelio.gongqing.ui.fragment.WorkFragment;

public class UIFragmentManager {

	private static UIFragmentManager instance;

	/**
	 * Set by registerFragment and dereferenced by addFragmentToStack, so registration must come
	 * first.
	 */
	private FragmentManager fragmentManager = null;

	private UIFragmentManager() {

	}

	public static UIFragmentManager getInstance() {
		if (instance == null) {
			instance = new UIFragmentManager();
		}
		return instance;
	}

	/**
	 * 注册用于切换fragment的FragmentManager
	 * 
	 * @param fragmentManager
	 */
	public void registerFragment(FragmentManager fragmentManager) {
		// Replaces any earlier registration; the last caller wins.
		this.fragmentManager = fragmentManager;
	}

	/**
	 * 用指定类型的fragment替换当前显示的fragment
	 * 
	 * @param fragmentClass
	 *            fragment具体类型
	 * @param objects
	 */
	public void addFragmentToStack(Class<?> fragmentClass, Object... objects) {
		Fragment fragment = null;
		try {

			// Class identity is compared, not assignability, so a subclass of one of these types
			// matches no branch.
			if (fragmentClass == HomeFragment.class) {
				// The reflectively created object only serves to call its getInstance(), and that
				// result is the fragment shown. newInstance needs an accessible no-argument
				// constructor, or InstantiationException or IllegalAccessException is thrown and
				// caught below.
				HomeFragment f = (HomeFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
			else if (fragmentClass == WorkFragment.class) {
				WorkFragment f = (WorkFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
			else if (fragmentClass == SocialityFragment.class) {
				SocialityFragment f = (SocialityFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
			else if (fragmentClass == GameFragment.class) {
				GameFragment f = (GameFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
			else if (fragmentClass == MediaFragment.class) {
				MediaFragment f = (MediaFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
			else if (fragmentClass == LifeFragment.class) {
				LifeFragment f = (LifeFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
			else if (fragmentClass == ReadFragment.class) {
				ReadFragment f = (ReadFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == TvFragment.class) {
				TvFragment f = (TvFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == HappyFragment.class) {
				HappyFragment f = (HappyFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == VoteFragment.class) {
				VoteFragment f = (VoteFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == TranFragment.class) {
				TranFragment f = (TranFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == NewGameFragment.class) {
				NewGameFragment f = (NewGameFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == NewMediaFragment.class) {
				NewMediaFragment f = (NewMediaFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == MeetingFragment.class) {
				MeetingFragment f = (MeetingFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == TaskFragment.class) {
				TaskFragment f = (TaskFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}else if (fragmentClass == TaskFragment.class) {
				TaskFragment f = (TaskFragment) fragmentClass.newInstance();
				fragment = f.getInstance();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// replace removes every fragment currently in the container and adds the new one; the
		// transaction is not added to the back stack, so Back does not return to the previous
		// fragment.
		ft.replace(R.id.layout_frame, fragment);
		// commit schedules the transaction on the main thread instead of applying it immediately,
		// and it throws IllegalStateException if called after the host activity has saved its
		// state.
		ft.commit();;
	}
}
