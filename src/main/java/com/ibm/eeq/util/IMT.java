/*
 * Wraps a native tracing back end: the native methods write messages, set limits, dump and time,
 * while the Java overloads build trace lines and send them through printf to the native
 * trace(String). A trace line is the zero-padded TraceId number and the formatted message,
 * optionally preceded by the class, method and line of the calling code, which are found by
 * walking a Throwable's stack.
 */
package com.ibm.eeq.util;

public class IMT
{
    public static enum TraceId
    {
        TrcAny(0),
        TrcLinks(10000),
        TrcCX2(11000),
        TrcCF(20000),
        TrcHRep(30000),
        TrcHOM(40000),
        TrcExpImp(50000),
        TrcChlog(60000),
        TrcMcf(70000),
        TrcMcfMrAS(71000),
        TrcPhysConn(80000),
        TrcJvm(90000);

		private int m_id;
		
		private TraceId(int id)
		{
			m_id = id;
		}
		
		int value()
		{
			return m_id;
		}
    };
    
    //
    // Native methods
    //
    public static native void trace(String msg);
    public static native int write(String name, String msg);
    public static native void writeOnCondition(String condition, String name, String msg);
    public static native void setlim(int maxrec);
    public static native void hdump(int maxrec, int something, int otherthing);

    public static native long timerstart();
    public static native long elapsed(long startTime);
    
    //
    // Java trace methods
    //
    public static void trace(TraceId traceId, String format, Object... args)
    {
        // Depth 2 skips trace(TraceId,int,...) at stack[0] and this method at stack[1], so the
        // line names whoever called this overload.
        trace(traceId, 2, format, args);
    }
    
    /**
     * Writes the exception's toString, then, when a stack exists, an "at" line followed by one
     * indented line per frame, each sent through the native trace.
     */
    public static void traceException(Exception e)
    {
        trace(e.toString());
        StackTraceElement[] stack = e.getStackTrace();
        if( stack.length != 0 )
        {
            trace("at");
            for (StackTraceElement elem : stack)
            {
                printf("        %s", elem.toString());
            }
        }
    }
    
    public static void trace(TraceId traceId, int callDepth, String fmt, Object... fmtArgs)
    {
        String callTraceFmt = "(%1$06d) %3$s.%4$s/%5$d: %2$s";
        String noCallTraceFmt = "(%1$06d) %2$s";
        String traceFmt = noCallTraceFmt;
        Object[] args = {traceId.value(), String.format(fmt, fmtArgs), null, null, null};
        
        // A negative depth skips the stack walk, and a depth past the end of the stack also keeps
        // the plain format; in both cases the trailing nulls in args go unused.
        if( callDepth >= 0 )
        {
	        Throwable t = new Throwable();
	    
	        StackTraceElement[] stack = t.getStackTrace();
	        if( stack.length > callDepth )
	        {
	            traceFmt = callTraceFmt;
	            StackTraceElement caller = stack[callDepth];
	            args = new Object[]{traceId.value(), String.format(fmt, fmtArgs), caller.getClassName(), caller.getMethodName(),
	            		caller.getLineNumber()};
	        }
        }
        
        printf(traceFmt, args);
    }
    
    public static void printf( String format, Object... args)
    {
    	trace(String.format(format, args));
    }
}
