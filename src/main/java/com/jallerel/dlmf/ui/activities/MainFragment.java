/*
 * Forwards list-item clicks to the hosting context, which must implement OnListItemClickListener;
 * onAttach casts the context, so a host without the interface makes the cast throw.
 */
package com.jallerel.dlmf.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

public class MainFragment extends ListFragment
{

	private OnListItemClickListener mItemClickListener;

	public interface OnListItemClickListener
	{
		void onListItemClick(int position);
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mItemClickListener = (OnListItemClickListener)context;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Passes only the position; the view and the row id are dropped.
		mItemClickListener.onListItemClick(position);
	}


}
