/*
 * Fills a temporary table with rows, either from batches of literal value lists plus bound
 * parameters or from the result of a SELECT. prepareConverters must run before
 * bindBatchParameters, because convertValue indexes the converters array that it creates. A
 * converter is built only for columns whose metadata names a decimal, floating, date, time or
 * timestamp type. Batch values are placed by matching column names, while query results are placed
 * by position.
 */
package DorneRex;

import java.io.InputStream;
import java.sql.Types;
import java.util.Locale;
import java.util.Vector;

class StatementBinder {
   private final ServiceContext connection;
   private final TempTable tempTable;
   private ValueConverter[] converters;
   private final Locale locale;

   public StatementBinder(ServiceContext connection, TempTable tempTable) {
      this.connection = connection;
      this.tempTable = tempTable;
      this.locale = this.connection.getSessionContext().getLocale();
   }

   /**
    * Creates one slot per select item. With null metadata every slot stays null, so every value
    * falls back to plain locale formatting in convertValue.
    */
   public void prepareConverters(ObjectList<SelectItem> items, ColumnInfo[] metaData) throws DatabaseException {
      int size = items.size();
      this.converters = new ValueConverter[size];
      if (metaData == null) {
         return;
      }

      // The number builder is lenient and takes the connection's number format plus any non-empty
      // decimal and grouping separators; the date and time builders are only made lenient. All
      // converters share these three builders.
      ConverterBuilder numConverter = this.connection.getNumberFormat().newBuilder();
      numConverter.setLenient(true);
      ConnectionSettings settings = this.connection.getSettings();
      numConverter.setFormat(settings.numberFormat);
      if (!StringUtil.isNullOrEmpty(settings.decimalSeparator)) {
         numConverter.setDecimalSeparator(settings.decimalSeparator);
      }

      if (!StringUtil.isNullOrEmpty(settings.groupingSeparator)) {
         numConverter.setGroupingSeparator(settings.groupingSeparator);
      }

      ConverterBuilder dateConverter = this.connection.getDateFormat().newBuilder();
      dateConverter.setLenient(true);
      ConverterBuilder timeConverter = this.connection.getTimeFormat().newBuilder();
      timeConverter.setLenient(true);
      MetadataRepository meta = new MetadataRepository(metaData);

      for(int i = 0; i < size; ++i) {
         SelectItem item = items.get(i);
         // Only non-parameter items whose literal holds a String and whose name is a known column
         // can get a converter; every other slot stays null.
         if (!item.isParameter() && item.getLiteral().getValue() instanceof String && meta.hasColumn(item.getName())) {
            ColumnInfo info = meta.getColumn(item.getName());
            int dataType = info.getDataType();
            if (Types.DECIMAL == dataType || Types.DOUBLE == dataType || Types.FLOAT == dataType || Types.TIMESTAMP == dataType || Types.DATE == dataType || Types.TIME == dataType) {
               this.converters[i] = new ValueConverter(numConverter, dateConverter, timeConverter, dataType, info.getScale());
            }
         }
      }

   }

   /**
    * Builds one row per value list, sized to the temp table's column count so unmatched columns
    * stay null, and returns the number of value lists. For example, with two rows and one
    * parameter item per row, row one binds parameter 0 and row two binds parameter 1.
    */
   public int bindBatchParameters(ObjectList<SelectItem> clause, ObjectList<Expression[]> itemsList, ParameterList parameters) throws Exception {
      ConnectionSettings settings = this.connection.getSettings();
      int blobType = ValueHelper.getBlobType(this.connection, ValueHelper.BYTES);
      int columnCount = this.tempTable.getColumnCount();
      // the parameter index runs on across all rows of the batch
      int pi = 0;

      for (Expression[] values : itemsList) {
         Vector<Object> row = new Vector<>(columnCount);
         row.setSize(columnCount);

         for(int i = 0; i < clause.size(); ++i) {
            SelectItem item = clause.get(i);
            Object value;
            if (item.isParameter()) {
               // Running out of parameters, or finding a null entry, fails with the parameter's
               // name. The cast assumes that a parameter item's expression is a LiteralExpression.
               if (pi >= parameters.size()) {
                  throw ExceptionFactory.create(ErrorType.STMT, "Unable to bind the parameter: {0}.", new Object[]{((LiteralExpression)item.getExpression()).getName()});
               }

               Parameter param = parameters.get(pi++);
               if (param == null) {
                  throw ExceptionFactory.create(ErrorType.STMT, "Unable to bind the parameter: {0}.", new Object[]{((LiteralExpression)item.getExpression()).getName()});
               }

               Object rawValue = param.getValue();
               // Input streams are stored as they are; any other value is turned into a literal
               // using the connection settings and the session locale.
               if (rawValue instanceof InputStream) {
                  value = rawValue;
               } else {
                  value = LiteralValue.fromObject(rawValue, (String)null, settings, this.locale);
               }
            } else {
               // Reads the value at the same position in the value list, so each list needs at
               // least as many entries as the clause has items.
               value = this.convertValue(values[i].evaluate(), i);
            }

            // Items whose name matches no temp table column are dropped without an error.
            int idx = this.tempTable.getColumnIndex(item.getName());
            if (idx != -1) {
               row.set(idx, ValueHelper.toStorable(value, blobType));
            }
         }

         this.tempTable.addRow(row);
      }

      return itemsList.size();
   }

   /**
    * Runs the SELECT with the given parameters, copies each result row into the temp table by
    * position and returns the number of rows copied.
    */
   public int loadTempTable(SelectStatement statement, ParameterList parameters) throws Exception {
      ColumnRequest req = (new RequestFactory()).create(this.connection, new SqlStatement(statement)).executeQuery(parameters);
      int affectedRows = 0;

      while(req.next()) {
         // The column list, with any star expanded, is rebuilt for every result row. An empty
         // result therefore never checks the column count.
         ObjectList<SelectItem> columns = this.expandColumns(statement);
         if (columns.size() != this.tempTable.getColumnCount()) {
            throw ExceptionFactory.create(ErrorType.STMT, "The query column count doesn't match the column count in the #TEMP table");
         }

         Vector<Object> row = new Vector<>(this.tempTable.getColumnCount());
         row.setSize(this.tempTable.getColumnCount());

         for(int j = 0; j < columns.size(); ++j) {
            // Every value is read as VARCHAR and stored as a String.
            row.set(j, (String)req.getValue(j, Types.VARCHAR));
         }

         this.tempTable.addRow(row);
         ++affectedRows;
      }

      return affectedRows;
   }

   /**
    * Returns null for a NULL literal. A string with a converter is reformatted through
    * formatNumber when the literal type is NUMBER and through formatValue otherwise; all other
    * values are formatted with the session locale and no pattern.
    */
   private String convertValue(LiteralValue src, int i) throws Exception {
      Object value = src.getValue();
      if (src.getType() == ValueType.NULL) {
         return null;
      } else {
         return value instanceof String && this.converters[i] != null ? (src.getType() == ValueType.NUMBER ? this.converters[i].formatNumber((String)value) : this.converters[i].formatValue((String)value)) : src.format((String)null, this.locale);
      }
   }

   /**
    * Replaces each star item with one string literal per column name and keeps all other items in
    * order. The names come from the temp table's own columns when FROM is the temp table, and
    * otherwise from the catalog lookup of the statement's table.
    */
   private ObjectList<SelectItem> expandColumns(SelectStatement originalStatement) throws Exception {
      ObjectList<SelectItem> expanded = new ObjectList<>();
      ObjectList<SelectItem> select = originalStatement.getColumns();

      for(int i = 0; i < select.size(); ++i) {
         SelectItem item = select.get(i);
         if (item instanceof StarItem) {
            ColumnInfo[] cols;
            if (ItemUtils.isTempTable(originalStatement.getFrom())) {
               cols = this.tempTable.getColumns();
            } else {
               TableName tn = originalStatement.getTableName();
               cols = this.connection.getColumns(tn.getCatalog(), tn.getSchema(), tn.getTable());
            }

            for (ColumnInfo col : cols) {
               expanded.add(new StringLiteral(col.getName()));
            }
         } else {
            expanded.add(item);
         }
      }

      return expanded;
   }
}
