package com.fenrilix.scaleupgrader.comms;

/**
 * What a shell session remembers between the commands run in it.
 */
public class SessionState {
	/**
	 * The command prompt the shell prints when a command has completed, null when it is not known.
	 */
	public String commandPrompt;
}
