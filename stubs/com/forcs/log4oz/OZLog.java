// Stand-in for the host program's logger; it hands on to java.util.logging.
package com.forcs.log4oz;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OZLog {
	private final Logger logger;

	public OZLog(String name) {
		logger = Logger.getLogger(name);
	}

	public void debug(String msg) {
		logger.fine(msg);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void error(String msg, Throwable t) {
		logger.log(Level.SEVERE, msg, t);
	}
}
