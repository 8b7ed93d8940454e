package com.caltedor.jourdefemme.utilities;

/** Thrown when a call to the Caltedor web service fails. */
public class WSException extends Exception
{
    /**
     * cause is null when the service answered with a status other than 200.
     */
    public WSException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
