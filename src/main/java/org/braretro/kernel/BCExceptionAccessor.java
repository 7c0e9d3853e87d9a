/*
 * Holds one process-wide factory through which code outside org.braretro.exceptions gets
 * BusinessClassException objects. A concrete subclass instance is stored with setDefault.
 * Subclasses later fetch it with getDefault and call one of the protected factory overloads.
 * getDefault fails until setDefault has stored a non-null accessor.
 */
package org.braretro.kernel;

import org.braretro.exceptions.BusinessClassException;

/**
 * Holds the single factory that code outside org.braretro.exceptions uses to create
 * BusinessClassException without reaching its constructors.
 */
public abstract class BCExceptionAccessor {

    private static volatile BCExceptionAccessor DEFAULT;

    protected static BCExceptionAccessor getDefault() {
        // The volatile field is read once into a local, so the null check and the return see the
        // same value.
        BCExceptionAccessor accessor = DEFAULT;
        if (null != accessor) {
            return accessor;
        }

        throw new IllegalStateException("The default BCExceptionAccessor is null. "
                + "That shouldn't happen ever.");
    }

    public static void setDefault(BCExceptionAccessor accessor) {
        // A call made after a non-null accessor is stored throws IllegalStateException with no
        // message. Passing null leaves the field unset, so getDefault still throws.
        if (DEFAULT != null) {
            throw new IllegalStateException();
        }
        DEFAULT = accessor;
    }

    protected BCExceptionAccessor() {
    }

    protected abstract BusinessClassException BusinessClassExceptionFacade();
    
    protected abstract BusinessClassException BusinessClassExceptionFacade(String message);
    
    protected abstract BusinessClassException BusinessClassExceptionFacade(String message, String className, String methodName);

    protected abstract BusinessClassException BusinessClassExceptionFacade(Throwable cause);

    protected abstract BusinessClassException BusinessClassExceptionFacade(String message, Throwable cause);

    protected abstract BusinessClassException BusinessClassExceptionFacade(String message, String className, String methodName, Throwable cause);

    protected abstract BusinessClassException BusinessClassExceptionFacade(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace);
    
    protected abstract BusinessClassException BusinessClassExceptionFacade(String message, String className, String methodName, Throwable cause, boolean enableSuppression, boolean writableStackTrace);

}
