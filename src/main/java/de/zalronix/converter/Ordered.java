/*
 * Declares an integer order value that each implementer supplies through getOrder.
 */
package de.zalronix.converter;

public interface Ordered {

	int getOrder();
}
