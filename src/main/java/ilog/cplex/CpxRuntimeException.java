/*
 * Unchecked exception for this package whose four constructors pass message and cause straight to
 * RuntimeException.
 */
package ilog.cplex;

class CpxRuntimeException extends RuntimeException {

	public CpxRuntimeException() {
	    	super();
	}

	public CpxRuntimeException(String message) {
	    	super(message);
	}
 
    	public CpxRuntimeException(String message,Throwable cause) {
        	super(message,cause);
    	}
 
   	public CpxRuntimeException(Throwable cause) {
        	super(cause);
    	}
}
