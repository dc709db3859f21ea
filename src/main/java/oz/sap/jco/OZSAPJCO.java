/*
 * Runs an SAP RFC function and turns its outputs into OZSAPResultSet objects registered on the
 * data store. getResultSet fills scalar imports from plain strings, and fills import tables,
 * import structures and table parameters from JSON array text. It then executes the function
 * through the store's connection. Afterwards each table parameter, each structure export except
 * RETURN, and all scalar exports grouped as "SimpleFieldSet" are registered as
 * "functionName:setName". The method returns the one set whose registered name equals
 * targetResultSetName. The makeResultSet helpers recurse into nested tables and structures, which
 * become detail result sets. init and free are never called here, so the store must already be
 * connected.
 */
package oz.sap.jco;

import com.forcs.log4oz.OZLog;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.Iterator;
import java.util.Vector;

import oz.dm.meta.OZSAPDataStore;
import oz.framework.log.OZLogManager;
import oz.framework.sap.SAPJCO;
import oz.framework.sap.SAPResultSet;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.util.json.JSONTokener;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * SAP JCO Interface<br>
 */

public class OZSAPJCO extends SAPJCO {
  /**
   * One logger for the class, named from the framework log version plus ".SAPClientManager".
   */
  private final static OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.
      getLogVer() + ".SAPClientManager");

  /**
   * Get result set of SAP structure or tables Example : result set of VBAK in SD_SALES_DOCUMENT_ARRAY_READ
   * BAPI
   * @param dataStore OZSAPDataStore : connected SAP data store
   * @param functionName String :RFC function name
   * @param importParams String[][] : import parameter list of the function. sample values is {{"nameofparam1", "valueof1"},
   * {"nameofparam2", "valueof2"}}
   * @return SAPResultSet : result set of structure or table
   * @throws Throwable
   */
  public SAPResultSet getResultSet(OZSAPDataStore dataStore,
                                   String targetResultSetName,
                                   String functionName,
                                   String[][] importParams,
                                   String callerId,
                                   String callerItemName) throws Throwable {
    // Passes an empty table-parameter array, so only import parameters are set.
    return getResultSet(dataStore, targetResultSetName, functionName,
                        importParams, new String[0][0], callerId, callerItemName);
  }

  /**
   * Get result set of SAP structure or tables Example : result set of VBAK in SD_SALES_DOCUMENT_ARRAY_READ
   * BAPI
   * @param dataStore OZSAPDataStore : connected SAP data store
   * @param functionName String :RFC function name
   * @param importParams String[][] : import parameter list of the function. sample values is {{"nameofparam1", "valueof1"},
   * {"nameofparam2", "valueof2"}}
   * @param tableParams String[][] : input table parameter list of the function. sample values is {{"table
   * parameter name", "json format string of table value"}}
   * @return SAPResultSet : result set of structure or table
   * @throws Throwable
   */
  public SAPResultSet getResultSet(OZSAPDataStore dataStore,
                                   String targetResultSetName,
                                   String functionName,
                                   String[][] importParams,
                                   String[][] tableParams,
                                   String callerId,
                                   String callerItemName) throws Throwable {
    // Stays null unless a registered name equals targetResultSetName exactly, for example
    // "BAPI_X:ITEMS".
    SAPResultSet result = null;

    try {
      JCO.Function function = createFunction(dataStore, functionName);

      // set input parameter
      for (int i = 0; i < importParams.length; i++) {
        // Entries with a null or empty parameter name are skipped. The value in [i][1] may still
        // be null.
        if (importParams[i][0] == null || importParams[i][0].length() == 0) {
          continue;
        }
        boolean isTabParam = false;
        try {
          // If isTable throws, the parameter is treated as not a table and checked as a structure
          // next.
          isTabParam = function.getImportParameterList().isTable(importParams[
              i][0]);
        }
        catch (Exception ex) {
        }

        if (isTabParam) {
          try {
            // A null or empty value leaves the import table as it is.
            if (importParams[i][1] != null &&
                !"".equals(importParams[i][1])) {
              JCO.Table target = function.getImportParameterList().getTable(
                                     importParams[i][0]);
              String jsonValue = importParams[i][1];
              JSONTokener tok = new JSONTokener(jsonValue);
              // The value must be a JSON array of objects. Each object appends one row, and its
              // keys name the columns set from string values. For example,
              // [{"MATNR":"100","QTY":"2"},{"MATNR":"200"}] gives two rows, and QTY is not set on
              // the second row.
              JSONArray jsonArr = (JSONArray) tok.nextValue();
              int len = jsonArr.length();
              JSONObject jsonObj;
              Iterator keys;
              String key;
              for (int j = 0; j < len; j++) {
                target.appendRow();
                jsonObj = jsonArr.getJSONObject(j);
                keys = jsonObj.keys();
                while (keys.hasNext()) {
                  key = (String) keys.next();
                  target.setValue(jsonObj.getString(key), key);
                }
              }
              function.getImportParameterList().setValue(target,
                  importParams[i][0]);
            }
          }
          catch (Exception ex) {
            // The raw JSON is logged and the same exception is rethrown, which stops the whole
            // call.
            cat.error("SAP Table Type input parameter error : " + importParams[i][1], ex);
            throw ex;
          }
        } // end of if
        else {
          boolean isStructParam = false;
          try {
            isStructParam = function.getImportParameterList().isStructure(
                importParams[i][0]);
          }
          catch (Exception ex) {
          }
          if (isStructParam) {
            try {
              if (importParams[i][1] != null &&
                  !"".equals(importParams[i][1])) {
                JCO.Structure target =
                    function.getImportParameterList().getStructure(
                    importParams[i][0]);
                String jsonValue = importParams[i][1];
                JSONTokener tok = new JSONTokener(jsonValue);
                // A structure has a single record, so every object in the array writes into the
                // same target and later keys overwrite earlier ones. For example,
                // [{"A":"1"},{"A":"2","B":"3"}] ends with A=2 and B=3.
                JSONArray jsonArr = (JSONArray) tok.nextValue();
                int len = jsonArr.length();
                JSONObject jsonObj;
                Iterator keys;
                String key;
                for (int j = 0; j < len; j++) {
                  jsonObj = jsonArr.getJSONObject(j);
                  keys = jsonObj.keys();
                  while (keys.hasNext()) {
                    key = (String) keys.next();
                    target.setValue(jsonObj.getString(key), key);
                  }
                }
                function.getImportParameterList().setValue(target,
                    importParams[i][0]);
              }
            }
            catch (Exception ex) {
              cat.error(
                  "SAP Structure Type input parameter error : " + importParams[i][1], ex);
              throw ex;
            }
          }
          else {
            // A scalar import receives the raw string, and JCo converts it to the field's type.
            function.getImportParameterList().
                setValue(importParams[i][1], importParams[i][0]);
          }
        } // end of else
      }

      // set input table parameter
      for (int i = 0; i < tableParams.length; i++) {
        // Table parameters follow the same skip rule for blank names as import parameters.
        if (tableParams[i][0] == null || tableParams[i][0].length() == 0) {
          continue;
        }
        JCO.Table target = null;
        try {
          // The table is looked up before the empty-value check. Any exception while looking it up
          // or filling it ends only this entry, and execution continues with the rows appended so
          // far.
          target = function.getTableParameterList().getTable(tableParams[i][0]);
          if (tableParams[i][1] == null ||
              "".equals(tableParams[i][1])) {
            continue;
          }

          // fill the table with rows from the JSON array
          String jsonValue = tableParams[i][1];
          JSONTokener tok = new JSONTokener(jsonValue);
          JSONArray jsonArr = (JSONArray) tok.nextValue();
          int len = jsonArr.length();
          JSONObject jsonObj;
          Iterator keys;
          String key;
          for (int j = 0; j < len; j++) {
            target.appendRow();
            jsonObj = jsonArr.getJSONObject(j);
            keys = jsonObj.keys();
            while (keys.hasNext()) {
              key = (String) keys.next();
              target.setValue(jsonObj.getString(key), key);
            }
          }
        }
        catch (JCO.Exception ex) {
        }
        catch (Exception ex) {
        }
      }

      ( (OZSAPConnection) (dataStore.getConnection())).getConnection().execute(
          function);

      // Logged after execute returns, so the message appears only when the call did not throw.
      cat.debug("<" + callerId + " Set Name : " + callerItemName + "> Success to execute function " +
                functionName + ".");

      // Registered names take the form function, colon, set, for example "BAPI_X:ITEMS".
      // targetResultSetName must use this same form to be returned.
      final String SEPARATOR = ":";
      String resultSetName = null;
      // scan table names
      JCO.ParameterList tables = function.getTableParameterList();
      if (tables != null) {
        // Table parameters are not filtered, so a RETURN table is registered here too, unlike a
        // RETURN structure export.
        for (int i = 0; i < tables.getFieldCount(); i++) {
          resultSetName = tables.getField(i).getName();
          OZSAPResultSet set = makeResultSetFromTable(
              tables.getTable(resultSetName));
          if (set != null) {
            String registName = functionName + SEPARATOR + resultSetName;
            dataStore.registResultSet(registName, set);
            cat.debug("regist " + resultSetName +
                      " of " + functionName);
            // The comparison is exact and case-sensitive.
            if (targetResultSetName.equals(registName)) {
              result = set;
            }

          }
        }
      }

      // ////////////////// implementing simple unstructed field - start
      // scan field names
      JCO.ParameterList simple_fields = function.getExportParameterList();
      Vector simpleFieldList = new Vector();
      if (simple_fields != null) {
        for (int i = 0; i < simple_fields.getFieldCount(); i++) {
          // field
          if (simple_fields.isStructure(i)) {
            resultSetName = simple_fields.getField(i).getName();
            // Only a structure export named RETURN is skipped here, compared without regard to
            // case. Scalar exports are never skipped.
            if (resultSetName.equalsIgnoreCase("RETURN")) {
              continue;
            }
            OZSAPResultSet set =
                makeResultSetFromStructure(simple_fields.getStructure(resultSetName));
            if (set != null) {
              String registName = functionName + SEPARATOR + resultSetName;
              dataStore.registResultSet(registName, set);
              cat.debug("regist " + resultSetName +
                      " of " + functionName);
              if (targetResultSetName.equals(registName)) {
                result = set;
              }

            }
          }
          else {
            // Scalar exports are kept as JCo fields in export order and read after the loop.
            simpleFieldList.add(simple_fields.getField(i));
          }
        }
      }
      // if there is any simple field
      if (simpleFieldList.size() > 0) {
        // All scalar exports share one set named "SimpleFieldSet" that has a single row.
        resultSetName = "SimpleFieldSet";
        OZSAPResultSet set = makeResultSetFromSimpleFields(resultSetName,
            simpleFieldList);
        if (set != null) {
          resultSetName = functionName + SEPARATOR + resultSetName;
          dataStore.registResultSet(resultSetName, set);
          cat.debug("regist " +
                    "SimpleFieldSet" + " of " + functionName);
          if (targetResultSetName.equals(resultSetName)) {
            result = set;
          }

        }
      }
      // ////////////////// implementing simple unstructed field - end
    }
    catch (Throwable th) {
      throw th;
    }
    return result;

  }

  /**
   * Columns are split into scalars, nested tables and nested structures. Scalars form the rows.
   * For each row, every nested table and then every nested structure becomes a detail set. For
   * example, 3 rows with one nested table and one nested structure give 6 details in the order
   * row0 table, row0 structure, row1 table, and so on.
   */
  private OZSAPResultSet makeResultSetFromTable(JCO.Table setTable) {
    OZSAPResultSet resultSet = null;
    Vector tableAttribList = new Vector();
    Vector structureAttribList = new Vector();
    Vector attribList = new Vector();
    Vector typeList = new Vector();
    Vector detailResultSets = new Vector();
    for (int i = 0; i < setTable.getFieldCount(); i++) {
      // check if there is a table within a table
      if (setTable.getField(i).getType() == JCO.TYPE_TABLE) {
        tableAttribList.add(setTable.getField(i).getName());
        continue;
      }
      // check if there is a structure within a table
      if (setTable.getField(i).getType() == JCO.TYPE_STRUCTURE) {
        structureAttribList.add(setTable.getField(i).getName());
        continue;
      }
      attribList.add(setTable.getField(i).getName());
      typeList.add(new Integer(setTable.getField(i).getType()));
    }

    // The matrix is sized rows × scalar columns. Values are read as strings by column name, so
    // nested columns take no cell.
    String[][] valueRow = new String[setTable.getNumRows()][attribList.size()];
    for (int i = 0; i < valueRow.length; i++) {
      // Moves the cursor so that the getString, getTable and getStructure calls below read row i.
      setTable.setRow(i);
      // 컬럼수 만큼
      for (int j = 0; j < attribList.size(); j++) {
        valueRow[i][j] = setTable.getString((String)
            attribList.elementAt(j));
      }

      // nested tables
      for (int j = 0; j < tableAttribList.size(); j++) {
        detailResultSets.add(makeResultSetFromTable(setTable.getTable( (String)
            tableAttribList.elementAt(j))));
      }

      // nested structures
      for (int j = 0; j < structureAttribList.size(); j++) {
        detailResultSets.add(makeResultSetFromStructure(setTable.getStructure( (String)
            structureAttribList.elementAt(j))));
      }
    }

    String[] columns = new String[attribList.size()];
    // The types array runs parallel to columns and holds raw JCo type codes, not java.sql.Types
    // codes.
    int[] types = new int[typeList.size()];

    attribList.copyInto(columns);
    for (int i = 0; i < types.length; i++) {
      types[i] = ( (Integer) typeList.elementAt(i)).intValue();
    }
    resultSet = new OZSAPResultSet(setTable.getName(), valueRow, columns,
                                       types);
    for (int i = 0; i < detailResultSets.size(); i++) {
      resultSet.addDetailResultSet( (OZSAPResultSet)
          detailResultSets.elementAt(i));
    }
    return resultSet;
  }

  /**
   * Works like makeResultSetFromTable but always builds one row. Each nested table and structure
   * is added once, with all tables before all structures.
   */
  private OZSAPResultSet makeResultSetFromStructure(JCO.Structure setStructure) {
    OZSAPResultSet resultSet = null;
    Vector tableAttribList = new Vector();
    Vector structureAttribList = new Vector();
    Vector attribList = new Vector();
    Vector typeList = new Vector();
    Vector detailResultSets = new Vector();
    for (int i = 0; i < setStructure.getFieldCount(); i++) {
      // check if there is a table within a structure
      if (setStructure.getField(i).getType() == JCO.TYPE_TABLE) {
        tableAttribList.add(setStructure.getField(i).getName());
        continue;
      }

      // check if there is a structure within a structure
      if (setStructure.getField(i).getType() == JCO.TYPE_STRUCTURE) {
        structureAttribList.add(setStructure.getField(i).getName());
        continue;
      }
      attribList.add(setStructure.getField(i).getName());
      typeList.add(new Integer(setStructure.getField(i).getType()));
    }

    // A structure has exactly one record, so the matrix has a single row.
    String[][] valueRow = new String[1][attribList.size()];

    for (int j = 0; j < attribList.size(); j++) {
      valueRow[0][j] = setStructure.getString( (String)
          attribList.elementAt(j));
    }

    // nested tables
    for (int j = 0; j < tableAttribList.size(); j++) {
      detailResultSets.add(makeResultSetFromTable(setStructure.getTable( (String)
          tableAttribList.elementAt(j))));
    }

    // nested structures
    for (int j = 0; j < structureAttribList.size(); j++) {
      detailResultSets.add(makeResultSetFromStructure(setStructure.getStructure( (
          String)
          structureAttribList.elementAt(j))));
    }

    String[] columns = new String[attribList.size()];
    int[] types = new int[typeList.size()];
    attribList.copyInto(columns);
    for (int i = 0; i < types.length; i++) {
      types[i] = ( (Integer) typeList.elementAt(i)).intValue();
    }
    resultSet = new OZSAPResultSet(setStructure.getName(), valueRow, columns,
                                       types);
    for (int i = 0; i < detailResultSets.size(); i++) {
      resultSet.addDetailResultSet( (OZSAPResultSet)
          detailResultSets.elementAt(i));
    }
    return resultSet;
  }

  /**
   * Builds a one-row set whose columns are the given fields: names, JCo type codes and string
   * values, in list order. An empty list returns null.
   */
  private OZSAPResultSet makeResultSetFromSimpleFields(String
      setName, Vector fieldList) {
    int fieldCount = fieldList.size();
    if (fieldCount == 0) {
      return null;
    }

    String[][] table = new String[1][fieldCount];
    String[] metas = new String[fieldCount];
    int[] types = new int[fieldCount];

    for (int i = 0; i < fieldCount; i++) {
      JCO.Field field = (JCO.Field) fieldList.elementAt(i);
      metas[i] = field.getName();
      types[i] = field.getType();
      table[0][i] = field.getString();
    }
    return new OZSAPResultSet(setName, table, metas, types);

  }

  /**
   * Create JCO.Function object.<br>
   * @param dataStore OZSAPDataStore
   * @param functionName String
   * @return JCO.Function
   * @throws OZSAPException
   */
  private JCO.Function createFunction(OZSAPDataStore dataStore,
                                      String functionName) throws
      OZSAPException {
    // Uses the repository held by the connection and looks up the upper-cased name. A missing
    // template and any other failure are logged and rethrown as OZSAPException with a fixed
    // message and code, with the original kept as the cause.
    JCO.Function function = null;
    try {
      IFunctionTemplate ifaceDef =
          ( (OZSAPConnection) (dataStore.getConnection())).getRepository().
          getFunctionTemplate(functionName.toUpperCase());

      if (ifaceDef == null) {
        throw new OZSAPException("Function " + functionName + " not found.");
      }
      function = ifaceDef.getFunction();
    }
    catch (Exception ex) {
      String msg = "Problem retrieving JCO.Function object.";
      cat.error(msg, ex);
      throw new OZSAPException(10105002, msg, ex);
    }
    return function;
  }
}
