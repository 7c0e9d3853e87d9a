package org.braretro.exceptions;

import org.apache.log4j.Logger;
import org.braretro.kernel.BCExceptionAccessor;
import org.braretro.kernel.COExceptionAccessor;
import org.braretro.kernel.LExceptionAccessor;
import org.braretro.kernel.MBDExceptionAccessor;
import org.braretro.properties.MBDExceptionAccessorB;
import org.braretro.properties.PRExceptionAccessor;
import org.braretro.threading.COExceptionAccessor2;
import org.braretro.utils.NUExceptionAccessor;

/**
 * Registers the accessor implementations of this package as the defaults of the accessor classes of the other packages,
 * so that those packages can create the package-private exceptions.
 * <br>
 * The registration runs once, when the lazily created singleton held by the inner holder class is first requested.
 */
public final class ExceptionsPackageRegister
{
    /**
     * The class name is used only to build logHeader; the logger and the header are not used in
     * the code shown.
     */
    private static String  className = ExceptionsPackageRegister.class.getSimpleName();
    private static Logger  logger    = Logger.getLogger( ExceptionsPackageRegister.class );
    private static String  logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";

    /**
     * Each setDefault call installs this package's implementation into the accessor of another
     * package, so those packages can build the package-private exceptions. The constructor runs
     * once, when the holder class is initialized.
     */
    private ExceptionsPackageRegister()
    {
        BCExceptionAccessor.setDefault( new BCExceptionAccessorImpl() );
        LExceptionAccessor.setDefault( new LExceptionAccessorImpl() );
        MBDExceptionAccessor.setDefault( new MBDExceptionAccessorImpl() );
        MBDExceptionAccessorB.setDefault( new MBDExceptionAccessorBImpl() );
        NUExceptionAccessor.setDefault( new NUExceptionAccessorImpl() );
        PRExceptionAccessor.setDefault( new PRExceptionAccessorImpl() );
        COExceptionAccessor.setDefault( new COExceptionAccessorImpl() );
        COExceptionAccessor2.setDefault( new COExceptionAccessor2Impl() );
    }

    /**
     * Holder idiom: the JVM initializes this class on first access, lazily and thread-safely, so
     * registration happens once.
     */
    private static class ExceptionsPackageRegisterHolder
    {
        public static final ExceptionsPackageRegister UNIQUE_INSTANCE = new ExceptionsPackageRegister();
    }

    /**
     * The first call performs the registration and later calls return the same instance. Accessors
     * used before the first call have no default set here.
     */
    public static ExceptionsPackageRegister registerPackageAccessorsImpls()
    {
        return ExceptionsPackageRegisterHolder.UNIQUE_INSTANCE;
    }
}
