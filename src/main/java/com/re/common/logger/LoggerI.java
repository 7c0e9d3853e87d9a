package com.re.common.logger;

/**
 * Logging facade of the common layer; every format is printf-style (%s, %d).
 */
public interface LoggerI {

	void debug(String fmt, Object... args);

	void error(String fmt, Object... args);

	/**
	 * args fill fmt; e is logged alongside the formatted message.
	 */
	void exception(Exception e, String fmt, Object... args);
}
