// Stand-in for the host program's base of SAP design-time data factories.
package oz.framework.sap;

public abstract class SAPDataFactory {
}
