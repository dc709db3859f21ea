/*
 * Reads SAP RFC function metadata for a data module: it lists function names matching a pattern,
 * describes a function's import, table and export parameters, and lists the fields of one table or
 * structure parameter. Each public method looks up the named data store, rejects it unless it is
 * an OZSAPDataStore, calls init, works through the JCo client that OZSAPConnection holds, and
 * calls free in a finally block. createFunction resolves a function template through a JCo
 * repository. extract and convertToSqlType turn JCo metadata into OZBasicDataField arrays typed
 * with java.sql.Types codes.
 */
package oz.sap.jco;

import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IMetaData;
import com.sap.mw.jco.JCO;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oz.dm.meta.OZAbstractField;
import oz.dm.meta.OZBasicDataField;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataStore;
import oz.dm.meta.OZSAPDataStore;
import oz.framework.sap.SAPDataFactory;
import oz.util.OZAttributeList;

/**
 * Holds no fields, so every call opens and frees its own store session and calls can run
 * independently of one another.
 */
public class OZSAPDataFactory extends SAPDataFactory {
  public List getFunctions(OZDataModule dataModule, String dataStoreName,
                           String pattern) throws Exception {
    OZDataStore dataStore = dataModule.getDataStore(dataStoreName);
    // The check comes before the try block, so a store of the wrong kind is never initialised or
    // freed.
    if (!(dataStore instanceof OZSAPDataStore)) {
      throw new Exception("Illegal data store. It's not an SAP store");
    }

    OZSAPDataStore sapStore = (OZSAPDataStore) dataStore;
    try {
      // init sits inside the try so that free still runs when init or anything after it throws.
      sapStore.init();
      JCO.Client jcoClient = ((OZSAPConnection) (sapStore.getConnection())).
          getConnection();
      JCO.Function function = createFunction("RFC_FUNCTION_SEARCH", jcoClient);
      JCO.ParameterList inputs = function.getImportParameterList();
      // A null or empty pattern becomes "*" and matches every function; a pattern such as "BAPI_*"
      // is passed through unchanged.
      inputs.setValue(OZStringUtil.isNullOrEmpty(pattern) ? "*" : pattern,
                      "FUNCNAME");
      jcoClient.execute(function);

      List functionList = new Vector();
      // The result table is chosen by position: the first field of the table parameter list, then
      // fetched by that field's name.
      JCO.Table table = function.getTableParameterList().getTable(function.
          getTableParameterList().getField(0).getName());
      int rows = table.getNumRows();
      for (int i = 0; i < rows; i++) {
        // setRow moves the table cursor; getString(0) then reads the first column of row i, which
        // is taken as the function name.
        table.setRow(i);
        functionList.add(table.getString(0));
      }
      return functionList;
    }
    finally {
      sapStore.free();
    }
  }

  /**
   * Describes parameters with table parameters tagged "OZSAPDATASET".
   */
  public void getFunctionParameters(OZDataModule dataModule,
                                    String dataStoreName,
                                    String functionName,
                                    OZAttributeList[] inputs,
                                    Hashtable[] outputs) throws Exception {
    getFunctionParameters(dataModule, dataStoreName, functionName, inputs,
                          outputs, false);
  }

  /**
   * Same description as getFunctionParameters, except that table parameters are tagged
   * "OZSAPTABLESET".
   */
  public void getFunctionParametersEx(OZDataModule dataModule,
                                    String dataStoreName,
                                    String functionName,
                                    OZAttributeList[] inputs,
                                    Hashtable[] outputs) throws Exception {
    getFunctionParameters(dataModule, dataStoreName, functionName, inputs,
                          outputs, true);
  }

  /**
   * Results come back through single-slot arrays: inputs[0] maps parameter names to a JCo type
   * string or a dataset tag, and outputs[0] maps dataset names to OZBasicDataField[] column lists.
   * Both arrays need length of at least 1.
   */
  public void getFunctionParameters(OZDataModule dataModule,
                                    String dataStoreName,
                                    String functionName,
                                    OZAttributeList[] inputs,
                                    Hashtable[] outputs,
                                    boolean isEx) throws Exception {
    OZDataStore dataStore = dataModule.getDataStore(dataStoreName);
    if (!(dataStore instanceof OZSAPDataStore)) {
      throw new Exception("Illegal data store. It's not SAP store");
    }
    // Both slots are replaced before the store is opened, so if a later step throws, the caller
    // keeps the partly filled maps.
    inputs[0] = new OZAttributeList();
    List fields = new Vector();

    outputs[0] = new Hashtable();
    OZAbstractField field = null;

    OZSAPDataStore sapStore = (OZSAPDataStore) dataStore;

    try {
      sapStore.init();
      JCO.Function function = createFunction(functionName,
          ( (OZSAPConnection) (sapStore.getConnection())).getConnection());

      JCO.ParameterList parms = function.getImportParameterList();
      JCO.ParameterList tables = function.getTableParameterList();
      JCO.ParameterList exports = function.getExportParameterList();

      if (parms != null) {
        // Names and types are collected first and then put into the list in import-field order.
        final int fCount = parms.getFieldCount();
        String[][] names = new String[fCount][2];
        OZAttributeList attr = inputs[0];
        // Make input parameter list

        for (int i = 0; i < fCount; i++) {
          names[i][0] = parms.getField(i).getName();
          names[i][1] = parms.getField(i).getTypeAsString();
        }

        for (int i = 0; i < fCount; i++) {
          // The value is JCo's type name for the field, for example "CHAR" for a character field.
          attr.put(names[i][0], names[i][1]);
        }
      }

      if (tables != null) {
        for (int i = 0; null != tables && i < tables.getFieldCount(); i++) {
          // A table parameter named RETURN is left out of both maps.
          if (tables.getField(i).getName().equals("RETURN")) {
            continue;
          }
          String name = tables.getField(i).getName();
          if (isEx) {
            inputs[0].put(name, "OZSAPTABLESET");
          }
          else {
            inputs[0].put(name, "OZSAPDATASET");
          }
          // The column list of each table parameter is built from its metadata through extract.
          outputs[0].put(name,
                         extract(tables.getField(i).getTable().getMetaData()));
        }
      }

      if (exports != null) {
        boolean hasSimpleFields = false;
        for (int i = 0; null != exports && i < exports.getFieldCount(); i++) {
          // Structure exports each become a dataset keyed by their own name. Scalar exports are
          // merged into one "SimpleFieldSet". For example, a CUSTOMER structure plus scalars COUNT
          // and TOTAL gives input keys CUSTOMER and SimpleFieldSet, and SimpleFieldSet maps to
          // [COUNT, TOTAL].
          if (exports.isStructure(i)) {
            if (exports.getField(i).getName().equals("RETURN")) {
              continue;
            }
            String name = exports.getField(i).getName();
            inputs[0].put(name, "OZSAPDATASET");
            outputs[0].put(name,
                           extract(exports.getField(i).getStructure().
                                   getMetaData()));
          }
          else {
            // hasSimpleFields makes sure "SimpleFieldSet" is added to inputs only once, however
            // many scalar exports there are.
            if (!hasSimpleFields) {
              inputs[0].put("SimpleFieldSet", "OZSAPDATASET");
              hasSimpleFields = true;
            }
            // A new field object is made for each scalar, so each entry in fields is distinct.
            field = new OZBasicDataField();
            field.setFieldName(exports.getField(i).getName());
            field.setFieldType(convertToSqlType(exports.getField(i).getType()));
            fields.add(field);
          }
        }
        // The entry is added only when at least one scalar export was seen, so a function with no
        // scalar exports has no SimpleFieldSet.
        if (hasSimpleFields) {
          outputs[0].put("SimpleFieldSet",
                         fields.toArray(new OZBasicDataField[0]));
        }
      }
    }
    finally {
      sapStore.free();
    }
  }

  /**
   * Get field names and types of a table or structure parameter.<br>
   * @param dataModule OZDataModule
   * @param dataStoreName String
   * @param functionName String
   * @param inputTable String
   * @throws Exception
   * @return OZAttributeList
   */
  public OZAttributeList getTableParameters(OZDataModule dataModule,
                                            String dataStoreName,
                                            String functionName,
                                            String inputTable) throws Exception {

    // Lookup order is an import table, then an import structure, then a table parameter matched
    // without regard to case. If none matches, the empty list is returned.
    OZAttributeList inputs = new OZAttributeList();

    OZDataStore dataStore = dataModule.getDataStore(dataStoreName);
    if (!(dataStore instanceof OZSAPDataStore)) {
      throw new Exception("Illegal data store. It's not SAP store");
    }

    OZSAPDataStore sapStore = (OZSAPDataStore) dataStore;

    try {
      sapStore.init();
      JCO.Function function = createFunction(functionName,
          ( (OZSAPConnection) (sapStore.getConnection())).getConnection());

      boolean isTabParam = false;
      boolean isStructParam = false;
      try {
        // If isTable throws, isTabParam stays false and the name is tried as a structure next.
        isTabParam = function.getImportParameterList().isTable(inputTable);
      }
      catch (Exception ex) {
      }

      if (isTabParam) {
        JCO.Record table = function.getImportParameterList().getTable(inputTable);
        if (table != null) {
          JCO.FieldIterator fieldIt = table.fields();
          JCO.Field aField;
          while (fieldIt.hasNextFields()) {
            aField = fieldIt.nextField();
            inputs.put(aField.getName(), aField.getTypeAsString());
          }
        }
      }
      else {
        try {
          // If isStructure throws, isStructParam stays false and the table-parameter search below
          // runs.
          isStructParam = function.getImportParameterList().
              isStructure(inputTable);
        }
        catch (Exception ex) {
        }
        if (isStructParam) {
          JCO.Record structure = function.getImportParameterList().getStructure(
              inputTable);
          if (structure != null) {
            JCO.FieldIterator fieldIt = structure.fields();
            JCO.Field aField;
            while (fieldIt.hasNextFields()) {
              aField = fieldIt.nextField();
              inputs.put(aField.getName(), aField.getTypeAsString());
            }
          }
        }
      }

      if (!isTabParam && !isStructParam) {
        // try to find
        String returnTableName = "RETURN";

        JCO.ParameterList tables = function.getTableParameterList();
        for (int i = 0; null != tables && i < tables.getFieldCount(); i++) {
          if (tables.getField(i).getName().equals(returnTableName)) {
            continue;
          }

          // The first case-insensitive match wins because of the break. A request for RETURN never
          // matches, because RETURN is skipped first.
          if (tables.getField(i).getName().equalsIgnoreCase(inputTable)) {
            IMetaData data = tables.getField(i).getTable().getMetaData();
            for (int x = 0; x < data.getFieldCount(); x++) {
              inputs.put(data.getName(x), data.getTypeAsString(x));
            }
            break;
          }
        }
      }
    }
    finally {
      sapStore.free();
    }
    return inputs;
  }

  /**
   * Create JCO.Function object.<br>
   * @param functionName String
   * @param jcoClient JCO.Client
   * @return JCO.Function
   * @throws Exception
   */
  private JCO.Function createFunction(String functionName,
                                      JCO.Client jcoClient) throws Exception {
    // A new repository is built on every call. The name is upper-cased, so "bapi_x" and "BAPI_X"
    // resolve to the same template. A missing template and any lookup failure both come out as one
    // Exception whose message carries only the original message text.
    JCO.Function function = null;
    try {
      JCO.Repository jcoRep = new JCO.Repository("FORCS", jcoClient);
      IFunctionTemplate ifaceDef = jcoRep.getFunctionTemplate(functionName.
          toUpperCase());

      if (ifaceDef == null) {
        throw new Exception("Function " + functionName + " not found.");
      }
      function = ifaceDef.getFunction();
    }
    catch (Exception ex) {
      throw new Exception("Problem retrieving JCO.Function object. " +
                          ex.getMessage());
    }
    return function;
  }

  /**
   * Extract a meta data into array of data fields.<br>
   * @param meta IMetaData
   * @return OZBasicDataField[]
   */
  private OZBasicDataField[] extract(IMetaData meta) {
    // Makes one field per metadata column, in metadata order, with its type mapped by
    // convertToSqlType.
    OZBasicDataField[] fields = new OZBasicDataField[meta.getFieldCount()];

    for (int i = 0; i < fields.length; i++) {
      fields[i] = new OZBasicDataField();
      fields[i].setFieldName(meta.getName(i));
      fields[i].setFieldType(convertToSqlType(meta.getType(i)));
    }
    return fields;
  }

  // Maps a JCo field type to a java.sql.Types code
  private int convertToSqlType(int type) {
    // Any JCo type code not listed below, such as a nested table or structure code, becomes
    // VARCHAR.
    switch (type) {
      case JCO.TYPE_BCD: {
        return Types.DECIMAL;
      }
      case JCO.TYPE_BYTE: {
        return Types.BINARY;
      }
      case JCO.TYPE_CHAR: {
        return Types.CHAR;
      }
      case JCO.TYPE_DATE: {
        return Types.DATE;
      }
      case JCO.TYPE_FLOAT: {
        return Types.FLOAT;
      }
      case JCO.TYPE_INT: {
        return Types.INTEGER;
      }
      case JCO.TYPE_INT1: {
        return Types.TINYINT;
      }
      case JCO.TYPE_INT2: {
        return Types.SMALLINT;
      }
      case JCO.TYPE_NUM: {
        return Types.NUMERIC;
      }
      case JCO.TYPE_STRING: {
        return Types.VARCHAR;
      }
      case JCO.TYPE_TIME: {
        return Types.TIME;
      }
      case JCO.TYPE_XSTRING: {
        return Types.VARBINARY;
      }
      default: {
        return Types.VARCHAR; // other types are mapped to VARCHAR
      }
    }
  }
}
