/*
 * Holds a class name, the interface it is registered as, and the arrays of required classes and
 * data, kept as the given references rather than copies.
 */
package InputMethod.api.thirdparty.stub;

public class ClassRegistrationEntry
{
    String[] m_AccessingClasses;
    String[] m_DataAccessingClasses;
    String m_sClassName;
    String m_sAsInterface;
    
    public ClassRegistrationEntry(String sClassName, String sAsInterface, String[] requiredClasses , String[] requiredData)
    {
        m_AccessingClasses = null;
        m_DataAccessingClasses = null;
        m_sClassName = sClassName;
        m_sAsInterface = sAsInterface;
        m_AccessingClasses = requiredClasses;
        m_DataAccessingClasses = requiredData;
    }
}
