// Stand-in for the host program's plain data field.
package oz.dm.meta;

public class OZBasicDataField extends OZAbstractField {
}
