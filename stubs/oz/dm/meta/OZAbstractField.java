// Stand-in for the host program's data field: a name and a java.sql.Types code.
package oz.dm.meta;

public abstract class OZAbstractField {
	private String fieldName;
	private int fieldType;

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	public int getFieldType() {
		return fieldType;
	}
}
