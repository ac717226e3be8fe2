/*
 * Delays a pager page's first data load until the fragment is both resumed and visible to the
 * user; whichever of onResume or setUserVisibleHint completes that pair runs the check. The first
 * time, loadData is called, and every later time the pair holds again, onVisibleAgain is called
 * instead.
 */
package com.hk515.patient.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 封装Fragment在ViewPager中onCreate，ResumedForUser之间的执行顺序
 */
public abstract class BasePagerFragment extends Fragment
{
	protected Context context;
	private boolean isUserVisible;
	private boolean isResumed;
	private boolean isDataLoaded;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		isDataLoaded = false;

		context = getActivity() ;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// isResumed is cleared in onPause, so visibility changes while paused do not load.
		isResumed = true;

		if(isUserVisible)
		{
			if (!isDataLoaded) 
			{
				// The flag is set before loadData runs, so the load happens once per onCreate and
				// later visits go to onVisibleAgain.
				isDataLoaded = true;
				loadData();
			}else
			{
				onVisibleAgain();			
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		this.isUserVisible = isVisibleToUser;

		if (isVisibleToUser && isResumed) 
		{
			if (!isDataLoaded) 
			{
				isDataLoaded = true;
				loadData();
			}else
			{
				onVisibleAgain();
			}
		}
	}
	@Override
	public void onPause()
	{
		super.onPause();
		isResumed = false;
	}

	public abstract void loadData();

	public abstract void onVisibleAgain();
}
