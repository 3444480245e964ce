package mx.obdelix.exceptions;

/**
 * Checked exception that adds no fields or messages beyond those of Exception.
 */
public class UnresolvableHostException extends Exception {

}
