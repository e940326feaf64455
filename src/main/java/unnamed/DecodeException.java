package unnamed;

/**
 * DecodeException indicates an error, with an optional message and position.
 * <p>
 * An exception of this type may wrap another Exception or Error.
 */
public final class DecodeException extends Exception
{
    /**
     * The original exception, may be null.
     */
    private Throwable cause;

    /**
     * Creates a new DecodeException with a user-specified detail
     * message, position, and cause.
     */
    public DecodeException(String message, Position position, Throwable cause) { 
        super(
              (        ((message == null) ? "": message + " ")
                     + ((position == null) ? "": "(position:" + position.getPosition() + ") ")
                     + ((cause == null) ? "": "caused by: " + cause)
             ));

        this.cause = cause;
    }

    public final void printStackTrace() { 

        if (cause == null) { 

            super.printStackTrace();
        }
        else {
            synchronized(System.err) { 
                cause.printStackTrace();
            }
        }
    }

}
