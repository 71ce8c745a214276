/*
 * Pairs a dialog button label with an optional action that trigger() runs either inline or posted
 * to the main thread.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.Utility;

public class DialogBoxButtonInfo
{
	public String label;
	public boolean runOnMainThread;
	public Runnable action;

	public DialogBoxButtonInfo(String label)
	{
		this.label = label;
		
	}

	/**
	 * Does nothing without an action; runOnMainThread chooses between the caller's thread and
	 * Utility.runOnMainThread.
	 */
	public void trigger()
	{
		if (action == null)
			return;
		if(runOnMainThread)
		{
			Utility.runOnMainThread(action);
		}else {
			action.run();
		}
	}

	public DialogBoxButtonInfo(String label, Runnable action)
	{
		this.label=label;
		this.action = action;
		
	}
	public DialogBoxButtonInfo(String label, Runnable action,boolean runOnMainThread)
	{
		this.label=label;
		this.runOnMainThread=runOnMainThread;
		this.action = action;
	}
}
