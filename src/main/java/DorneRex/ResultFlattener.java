package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Rewrites complex expressions into equivalents without complex objects.
 */
public class ResultFlattener extends ExpressionRewriter {
  /** Flattening Toggle **/
  private boolean flattenObjects = false;
  /** Complex types in this table **/
  private final Hashtable<String, MetadataRepository> complexTypes;
  /** S3 File Toggle**/
  private boolean showS3Path = false;
  /**
   * .ctor
   * @param properties The connection properties.
   */
  public ResultFlattener( PropertyProvider properties, Hashtable<String, MetadataRepository> complexTypes) {
    if( properties != null) {
      try {
        boolean flattenO = StringUtil.toBoolean( properties.getProperty( "FlattenObjects"), false);
        int flattenA = StringUtil.toInt( properties.getProperty( "FlattenArrays"), 0);
        // FlattenArrays of -1 or any positive count also turns on object flattening.
        this.flattenObjects = flattenO || ( flattenA == -1) || ( flattenA > 0);
      	this.showS3Path = properties.getBoolean( "ShowS3FilePath", false);
      } catch( DatabaseException err) { 
      } //end try/catch
    } //end if properties.
    this.complexTypes = complexTypes;
  } //end constructor
  /** Flatten a select Item to be only Primitive datatypes **/
  @Override
  protected Expression rewriteExpression( Expression expression) throws Exception {
    if( expression instanceof SelectItem) {
      return rewriteColumnWithFlag( (SelectItem)expression, false);
    }
    return super.rewriteExpression( expression);
  }  //end rewriteExpression
  /** Flatten a select Item to be only Primitive datatypes **/
  @Override
  protected SelectItem rewriteColumn(SelectItem column) throws Exception {
    return rewriteColumnWithFlag( column, true);
  } //end rewriteColumn
  /**
   * Change the name of a selectItem to be a StringLiteral with the flattened name
   * @param column The selectItem to potentially flatten
   * @param aliasFlag Whether the column may be given an alias
   * @return The select item as a StringLiteral flattened
   */
  protected SelectItem rewriteColumnWithFlag( SelectItem column, boolean aliasFlag) throws Exception {
    // Always rewrite CAST calls to cast to primitive types.
    if( column instanceof FunctionExpression) {
      FunctionExpression function = (FunctionExpression)column;
      if( StringUtil.equalsIgnoreCase( function.getName(), "CAST")) {
        // Rewrite the function arguments.
        ObjectList arguments = new ObjectList<>();
        arguments.add(  rewriteExpression( function.getArguments().get( 0)));
        // Change the cast operator to return their equivalent primitive types.
        String type = ( ( LiteralExpression)function.getArguments().get( 1)).getString();
        if( type == null) {
            // Do no further transformation if the cast has no type name.
            return super.rewriteColumn( column);
        }
        // Renames cast types, for example CAST(x AS int) becomes CAST(x AS integer); other names
        // pass through.
        if( StringUtil.equalsIgnoreCase( type, "float")) {
            type = "real";
        } else if( StringUtil.equalsIgnoreCase( type, "int")) {
            type = "integer";
        } else if( StringUtil.equalsIgnoreCase( type, "datetime")) {
            type = "timestamp";
        }//end if - what type to cast to?
        arguments.add( new LiteralExpression( new LiteralValue( ValueType.STRING, type)));
        // Keep any remaining arguments.
        for( int i=2; i<function.getArguments().size(); i++) {
            arguments.add( function.getArguments().get(i));
        }
        // Create a new function to return the rewritten column.
        return super.rewriteColumn( function.hasAlias() ?
            new FunctionExpression( function.getName(), function.getAlias(), arguments, function.getModifiers())
            : new FunctionExpression( function.getName(), arguments, function.getModifiers()));
      }//end if cast
    }//end if FunctionExpression
    else if( column instanceof StringLiteral && !( column instanceof DerivedStringLiteral)) {
      String alias = column.getAlias();
      String columnName = column.getName();
      String tableName = column.getTableName();
      boolean flagAsAlias = column.hasAlias();
      //If this S3 Indicator is configured for the output, set the fully qualified path column accordingly
      if (showS3Path && StringUtil.equalsIgnoreCase(columnName, "_S3Path")) {
        columnName = "$path";
        if( aliasFlag && this.mode != SelectMode.GROUPBY) {
          if( !flagAsAlias) alias = "_S3Path";
          flagAsAlias = true;
        }//end if not in groupBy
      }//end if adding s3path
      else if( flattenObjects) {
          if( aliasFlag) {
            if( !flagAsAlias) {
                flagAsAlias = true;
                alias = columnName;
            }
          }//end if in aliasFlag
          //if there are complexTypes, and the table name is empty.
          if( complexTypes != null && StringUtil.isNullOrEmpty( tableName)) {
              Enumeration<String> complexTypeNames = StringUtil.tableKeys( complexTypes);
              while( complexTypeNames.hasMoreElements()) {
                  String complexTypeName = complexTypeNames.nextElement();
                  MetadataRepository complexTypeMetas = complexTypes.get( complexTypeName);
                  if( complexTypeMetas.hasColumn( columnName, columnName)) {
                      //Use the first complex type whose column has a complex type path
                      if( !StringUtil.isNullOrEmpty( complexTypeMetas.getColumn( columnName).getProperty( "other:complexTypePath"))) {
                          tableName = complexTypeName;
                          break;
                      } //end if this isn't a primitive;
                  }//end if is present
              } // end loop complex types
          } //end if want flat objects.
      }//end if adding path to column
      // Recreate the string literal with a new table prefix.
      return new StringLiteral(
        TableName.of( null, null, tableName).withAlias( column.getTable() == null ? null: column.getTable().getAlias()).build(),
        columnName, alias, column.getColumnType(), flagAsAlias);
    }//end if StringLiteral except for DerivedStringLiteral, which subclasses it.
    return super.rewriteColumn( column);
  }//end rewriteColumn
  /** Rewrites date and timestamp values compared to a column as date/timestamp literals **/
  @Override
  protected Condition rewriteCondition( Condition condition) throws Exception {
    // Look for conditions that compare columns to non-column values.
    if( condition instanceof Comparison) {
      Comparison comparison = (Comparison)condition;
      SelectItem column = null;
      Expression literal = null;
      if( comparison.getLeft() instanceof SelectItem) {
        column = ( SelectItem)comparison.getLeft();
        literal = comparison.getRight();
      } else if( comparison.getRight() instanceof SelectItem) {
        column = ( SelectItem)comparison.getRight();
        literal = comparison.getLeft();
      }
      // If the value parses as a date or timestamp (and not as a number),
      // rewrite it as a date or timestamp literal.
      if( literal != null && ! ( literal instanceof SelectItem)) {
        boolean isDate = false;
        boolean isInvalid = false;
        // Check whether the value is a date without time or a timestamp.
        try {
          String strValue = literal.getValue().getString( "NonDate");
          Clock datetime = Clock.parse( strValue);
          // Midnight values count as dates, others as timestamps; e.g. 2020-01-02 is a date,
          // 2020-01-02 10:30 a timestamp.
          isDate = ( datetime.getHour() == 0) && ( datetime.getMinute() == 0) && ( datetime.getSecond() == 0) && ( datetime.getNanosecond() == 0);
          isInvalid = !isDate;
          try {
              // Values that parse as numbers are never rewritten, even if Clock accepts them.
              StringUtil.toDouble( strValue, 0.0);
              isInvalid = isDate = false;
          } catch( Exception notNumber) {};
        } catch( Exception err) {};
        // Rewrite the literal as a date or timestamp.
        if( isInvalid || isDate) {
          Expression rewritten = rewriteLiteral( literal, isDate);
          return comparison.getLeft() == column ? new Comparison( column, comparison.getOperator(), rewritten)
              : new Comparison( rewritten, comparison.getOperator(), column);
        } //end if needs rewriting
      } //end if this is compared to a literal
    } // end if comparison
    return super.rewriteCondition( condition);
  }// end rewriteCondition
  /**
   * Converts the given literal value to a {@link LiteralExpression} of type UNKNOWN holding a
   * date or timestamp literal.
   * @param value The Expression being rewritten
   * @param isDate Whether the value is written as a date rather than a timestamp.
   * @return The value but rewritten to be a date or timestamp
   */
  private Expression rewriteLiteral( Expression value, boolean isDate) throws Exception {
    if( value instanceof LiteralExpression) {
      LiteralExpression literalResult = ( LiteralExpression)value;
      if( literalResult.hasValue()) {
        String s = literalResult.getValue().getString( null);
        // Already-prefixed values are left alone; otherwise e.g. 2020-01-02 becomes date
        // '2020-01-02'.
        if( s != null && !StringUtil.startsWith( StringUtil.trim( s), isDate ? "date" : "timestamp", false)) {
          return new LiteralExpression( ValueType.UNKNOWN, (( isDate ? "date" : "timestamp") + " '" + formatDateValue( s, isDate) + "'"));
        } //end if not a date.
      }//end if it has a value
    }//end if Literal Expression.
    // Default is to return it as is.
    return super.rewriteExpression( value);
  }//end rewriteLiteral
    private String formatDateValue( String parameterValue, boolean isDate) throws DatabaseException {
        Clock datetime = Clock.parse( parameterValue);
        return datetime.format( isDate ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss");
    } //end formatDateValue
} //end class ResultFlattener
