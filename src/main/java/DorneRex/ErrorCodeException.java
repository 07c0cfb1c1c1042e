package DorneRex;

/**
 * A basic exception that contains additional information in the form of an error code with the exception.
 */
public class ErrorCodeException extends RuntimeException
{
     /** The error code for the exception. */
     private int errorCode = 0;

     /**
      * Method that returns the error message associated with the passed in exception.
      *
      * @param  t  A throwable object.
      * @return The message associated with the exception
      */
     public static String messageOf(Throwable t)
     {
         // Fails with a NullPointerException when t is null, and may return null.
         return t.getMessage();
     }

     /**
      * Constructor that takes the cause and the detailed message, as well as the error code.
      * @param cause the cause of the exception
      * @param errorCode the error code associated with the exception
      * @param message  the message associated with the exception
      */
     public ErrorCodeException(Throwable cause, int errorCode, String message)
     {
         // The error code defaults to 0 when no code is given.
         super(message, cause);
        this.errorCode = errorCode;
     }

     /**
      * Constructor that takes the detailed message, as well as the error code.
      * @param errorCode the error code associated with the exception
      * @param message  the message associated with the exception
      */
     public ErrorCodeException(int errorCode, String message)
     {
         this(null, errorCode, message);
     }

     /**
      * Constructor that takes only the detailed message.
      * @param message  the message associated with the exception
      */
     public ErrorCodeException(String message)
     {
        this(0, message);
     }

     /**
      * Gets the error code for the exception.
      *
      * @return The error code for the exception.
      */
     public int getErrorCode()
     {
         return errorCode;
     }

     /**
      * Returns a string representation of the command exception.
      * @return a string containing code and message
      */
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("[");
        result.append(getErrorCode());
        result.append("] ");
        result.append(getMessage());
        return result.toString();
    }
}
