/*
 * Builds a text report for an exception, made of its message placed between two banner lines; both
 * dump methods have empty bodies.
 */
package AndroidBridge.utils;

public class ExceptionTracer 
{
	final static boolean TRACE = false;
	public static String reportException(Exception e)
	{
		StringBuilder bld = new StringBuilder();
		// e is dereferenced directly, so a null exception throws NullPointerException.
		bld.append(" Exception occured : message = " + e.getMessage());
		bld.append("\n **** STACK ************\n");
		StackTraceElement arrTrace[] = e.getStackTrace();
		for(StackTraceElement trace : arrTrace)
		{
			String line = String.format("class %s file %s method %s line %d \n", trace.getClassName(), trace.getFileName(), trace.getMethodName(), trace
					.getLineNumber());
		}
		bld.append("\n ********************** \n");
		return bld.toString();
	}
	
	public static void dumpExceptionReport(Exception e, String tag)
	{
	}
	public static void dumpExceptionReport(Exception e)
	{
	}
}
