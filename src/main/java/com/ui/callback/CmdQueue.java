/*
 * Membership here marks a command as still waiting for its first answer.
 */
package com.ui.callback;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The commands that have been sent and not answered yet. Keyed by the action object itself;
 * used from the worker and SDK threads, so every access is synchronized.
 */
public class CmdQueue {

	/**
	 * Identity-based, so two distinct actions that are equal by equals() are tracked apart.
	 * Putting the same instance twice stores it once, and one remove clears it.
	 */
	private static final Set<RunActionSynch> actions = Collections
			.newSetFromMap(new IdentityHashMap<RunActionSynch, Boolean>());

	public static synchronized void put(RunActionSynch action) {
		actions.add(action);
	}

	public static synchronized boolean containAction(RunActionSynch action) {
		return actions.contains(action);
	}

	public static synchronized void remove(RunActionSynch action) {
		actions.remove(action);
	}
}
