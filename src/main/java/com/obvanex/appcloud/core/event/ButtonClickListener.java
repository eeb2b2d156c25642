/*
 * Receives the id of the tapped button view, which the main activity uses to move the selection.
 */
package com.obvanex.appcloud.core.event;

public interface ButtonClickListener {
	void onClick(int viewId);
}
