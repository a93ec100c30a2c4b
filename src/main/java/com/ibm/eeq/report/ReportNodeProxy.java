/*
 * Exposes a report node held on the native side through the ReportNode interface. Each public
 * getter forwards the stored handle to a matching native method, and getChild wraps the child
 * handle it gets back in a new proxy. No node data is cached in Java, so every call goes to the
 * native side.
 */
package com.ibm.eeq.report;

/**
 ===========================================================================================
 = CLASS: ReportNodeProxy
 ===========================================================================================
 Proxy for a report node held on the native side, addressed by an integer handle.
 */
public class ReportNodeProxy implements ReportNode
{
    /**
     * Set once through newProxy, since the constructor is private, and never changed afterwards.
     */
    private int m_handle;

    private ReportNodeProxy(int handle)
    {
        m_handle = handle;
    }

    public String getName()
    {
        return getName(m_handle);
    }

    private native String getName(int handle);

    public boolean isLeaf()
    {
        return isLeaf(m_handle);
    }

    private native boolean isLeaf(int handle);

    public String getValue()
    {
        return getValue(m_handle);
    }

    private native String getValue(int handle);

    public int getNumberOfChildren()
    {
        return getNumberOfChildren(m_handle);
    }

    private native int getNumberOfChildren(int handle);

    public ReportNode getChild(int i)
    {
        // Each call builds a new proxy, so two calls for the same child give distinct objects that
        // share one handle.
        return newProxy(getChild(m_handle, i));
    }

    private native int getChild(int handle, int i);

    public int getNumberOfAttributes()
    {
        return getNumberOfAttributes(m_handle);
    }

    private native int getNumberOfAttributes(int handle);

    public String getAttributeName(int i)
    {
        return getAttributeName(m_handle, i);
    }

    private native String getAttributeName(int handle, int i);

    public String getAttributeValue(int i)
    {
        return getAttributeValue(m_handle, i);
    }

    private native String getAttributeValue(int handle, int i);

    // *************************************************************************
    // class methods:
    // -------------------------------------------------------------------------
    static public ReportNode newProxy(int handle)
    {
        // The only way to create a proxy from outside this class; the handle is not checked here.
        return new ReportNodeProxy(handle);
    }

}
