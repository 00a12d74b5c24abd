package com.telreno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.actionbarsherlock.app.SherlockFragment;

public abstract class TelreNoFragment extends SherlockFragment {	
			
	public abstract void onUpdateRequested();
		
	@Override
	public void onResume() {
		super.onResume();
		
		//Reception of the broadcasts from the parent activity
		IntentFilter updatesFilter = new IntentFilter(TelreNoApplication.UPDATE_REQUEST_INTENT);
    	if (getActivity() != null)
    		getActivity().registerReceiver(updatesReceiver, updatesFilter);    	
    	
	}
	
	private BroadcastReceiver updatesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onUpdateRequested();			
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (getActivity() != null)
			// The activity is not visible, so make sure we don't receive updates.
			getActivity().unregisterReceiver(updatesReceiver);
	}	
		
	/**
	 * Send updates finished
	 */
	protected void sendUpdateFinished()
	{
		if (getActivity() != null)
			getActivity().sendBroadcast(new Intent(TelreNoApplication.UPDATE_FINISHED_INTENT));		
	}   
}
