/*
 * Packs a reflected method call into an envelope's content for the given sender and recipient: the
 * declaring class name, a "name:type1;type2" signature built from parameter type names, and the
 * argument array.
 */
package services.messageExchange;

import java.io.Serializable;
import java.lang.reflect.Method;

import utils.reflected.MessageEnvelop;

//abstractive representation of a method invocation in the remote app
public class MethodInvoke extends MessageEnvelop
{
    MethodInvoke(String strFrom, String strTo, Method m, Object[] args)
    {
        super(strFrom, strTo);
        Invoke invoke = new Invoke();
        invoke.m_strClass = m.getDeclaringClass().getName();

        String params;
        {
            StringBuilder sb = new StringBuilder();
            for( Class c : m.getParameterTypes() )
            {
                // The separator goes only between names, so a method with no parameters gives a
                // signature like "run:".
                if( sb.length()!=0 )
                {
                    sb.append(';');
                }
                sb.append(c.getName());
            }
            params = sb.toString();
        }

        // signature: methodName:type1;type2;...
        {
            StringBuilder sb = new StringBuilder();
            sb.append(m.getName());
            sb.append(":");
            sb.append(params);
            invoke.m_strSignature = sb.toString();
        }

        // The array reference is stored as passed, without a copy.
        invoke.m_arrArgs = args;
        m_content = invoke;
    }

    static class Invoke implements Serializable
    {
        String  m_strClass;
        String  m_strSignature;
        Object[] m_arrArgs;
    }
}
