/*
 * Loads the eeqjni native library and records success in a static flag, so later calls skip the
 * load, then reports JVM free, total and max memory through IMT on every call.
 */
package com.ibm.eeq.util;

public class LibraryLoader
{
    private static boolean c_libLoaded = false;
    private final static String LIB_NAME = "eeqjni";
    
    public static boolean loadLibrary()
    {
        // The flag is set only after loadLibrary returns, so any caught failure leaves it false
        // and the next call tries again.
        if( !c_libLoaded )
        {
            try
            {
                System.loadLibrary(LIB_NAME);
                c_libLoaded = true;
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (UnsatisfiedLinkError e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
        
        // Debug: display memory usage
        IMT.trace( IMT.TraceId.TrcJvm, "memory: \tfree=%d \ttotal=%d \tmax=%d", 
        			Runtime.getRuntime().freeMemory(), 
        			Runtime.getRuntime().totalMemory(), 
        			Runtime.getRuntime().maxMemory() );
    	
        return c_libLoaded;
    }
    
    private LibraryLoader()
    {
    }
}
