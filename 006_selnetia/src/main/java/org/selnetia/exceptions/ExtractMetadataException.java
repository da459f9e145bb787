/*
 * A checked exception that adds nothing to what Exception provides.
 */
package org.selnetia.exceptions;

public class ExtractMetadataException extends Exception {

}
