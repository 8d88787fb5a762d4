package com.lanvebex.mk.log;

/** Mk Log message type enum.
 * Represents the type of Mk Log messages
 **/
public enum MkLogMessageType {
	/** Message type */
	MESSAGE,
	/** Information type */
	INFO,
	/** Warning type */
	WARNING,
	/** Error type */
	ERROR,
	/** Fatal type */
	FATAL
};
