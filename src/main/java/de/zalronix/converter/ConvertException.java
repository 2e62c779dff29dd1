/*
 * Checked exception that wraps whatever caused a conversion to fail.
 */
package de.zalronix.converter;

public class ConvertException extends Exception {

	public ConvertException(Throwable cause) {
		super(cause);
	}
}
