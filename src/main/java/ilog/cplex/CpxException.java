package ilog.cplex;

import ilog.concert.IloException;

/**
 * An exception raised from an engine status code; the code is kept and can be read back with
 * getStatus.
 */
public class CpxException extends IloException {
   private static final long serialVersionUID = 2001_0000L;

   int _status;

   /**
    * status is kept unchanged; message becomes the exception's message.
    */
   public CpxException(int status, String message) {
      super(message);
      _status = status;
   }

   /**
    * The engine status code this exception was raised for.
    */
   public int getStatus() { return _status; }
}
