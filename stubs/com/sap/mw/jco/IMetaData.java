// Stand-in for SAP JCo 2's field metadata of a record.
package com.sap.mw.jco;

public interface IMetaData {
	int getFieldCount();

	String getName(int index);

	int getType(int index);

	String getTypeAsString(int index);
}
