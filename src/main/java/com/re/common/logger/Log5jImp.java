/*
 * One shared LoggerI that runs String.format on each pattern and hands the text to a single log4j
 * logger; exception also passes the Exception so its stack trace is printed. The arguments must
 * match the placeholders or String.format throws.
 */
package com.re.common.logger;

import org.apache.log4j.Logger;

/**
 * LoggerI over log4j 1.2; the hosting program configures log4j.
 */
public class Log5jImp implements LoggerI {

	private static final Log5jImp instance = new Log5jImp();
	private final Logger logger = Logger.getLogger(Log5jImp.class);

	public static LoggerI getInstance() {
		return instance;
	}

	public void debug(String fmt, Object... args) {
		logger.debug(String.format(fmt, args));
	}

	public void error(String fmt, Object... args) {
		logger.error(String.format(fmt, args));
	}

	public void exception(Exception e, String fmt, Object... args) {
		logger.error(String.format(fmt, args), e);
	}
}
