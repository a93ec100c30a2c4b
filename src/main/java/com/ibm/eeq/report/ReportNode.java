package com.ibm.eeq.report;

/**
 ===========================================================================================
 = INTERFACE: ReportNode
 ===========================================================================================
 ReportNode represents a single node in a report. A node is either a leaf holding a value,
 or a group of child nodes. Each node can also carry named attributes.
 */
public interface ReportNode
{
    String getName();

    String getValue();

    /**
     * A leaf node carries a value; a group node carries children instead.
     */
    boolean isLeaf();

    int getNumberOfChildren();

    ReportNode getChild(int i);

    /**
     * Names and values are read by index, and the same index in both calls refers to one
     * attribute.
     */
    int getNumberOfAttributes();

    String getAttributeName(int i);

    String getAttributeValue(int i);
}
