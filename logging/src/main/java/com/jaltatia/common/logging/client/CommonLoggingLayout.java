package com.jaltatia.common.logging.client;

/*
 * Note: this currently is specified as the Layout that should be used.  It behaves
 * exactly like the StandardFormatter for now.
 */
public class CommonLoggingLayout extends StandardFormatter
	{
	}
