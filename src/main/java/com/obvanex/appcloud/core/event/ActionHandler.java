/*
 * Holds at most one Action for a button and runs it on perform; does nothing when none is set.
 */
package com.obvanex.appcloud.core.event;

/**
 * Holds the action that a button runs when tapped.
 */
public class ActionHandler {

	public interface Action {
		void execute();
	}

	private Action action;

	public void setAction(Action action) {
		this.action = action;
	}

	public void perform() {
		if (action != null) {
			action.execute();
		}
	}
}
