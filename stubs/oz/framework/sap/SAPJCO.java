// Stand-in for the host program's base of SAP function callers.
package oz.framework.sap;

public abstract class SAPJCO {
}
