// Stand-in for SAP JCo 2's repository of function templates.
package com.sap.mw.jco;

public interface IRepository {
	IFunctionTemplate getFunctionTemplate(String name);
}
