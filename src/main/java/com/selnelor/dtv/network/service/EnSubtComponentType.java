package com.selnelor.dtv.network.service;

/**
 * The EnSubtComponentType enum describes the subtitle component type
 * as normal or HOH.
 *
 */
public enum EnSubtComponentType
{
    /** Normal. */
    NORMAL("NORMAL"),
    /** HOH. */
    HOH("HOH");

    private final String m_szType;

    /**
     * Constructor function. Input single string to initial enum.
     *
     * @param szType ("string")
     */
    EnSubtComponentType(String szType)
    {
        this.m_szType = szType;
    }

    /**
     * toString function. Change enum to string and return string value.
     *
     * @return return string
     */
    @Override
    public String toString()
    {
        // Each label equals its constant name, so toString() and name() return the same text for
        // both values.
        return m_szType;
    }
}
