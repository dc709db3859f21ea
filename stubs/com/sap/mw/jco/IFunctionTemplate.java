// Stand-in for SAP JCo 2's function template: it makes functions with fresh, empty values.
package com.sap.mw.jco;

public interface IFunctionTemplate {
	JCO.Function getFunction();
}
