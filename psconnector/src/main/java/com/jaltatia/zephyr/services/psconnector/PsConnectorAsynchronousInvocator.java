/*
 * Local EJB view whose run method the bootstrap looks up and calls.
 */
package com.jaltatia.zephyr.services.psconnector;

import javax.ejb.Local;

@Local
public interface PsConnectorAsynchronousInvocator {
	
	void run();

}
