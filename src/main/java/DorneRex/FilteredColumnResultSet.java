/*
 * Exposes a filtered view of another column request's columns. Required and kept columns pass
 * unchanged, pseudo columns flagged by the metadata repository are dropped, and columns needing
 * conversion are replaced by a wrapped copy. getColumns builds the filtered list and a position
 * map on its first call and caches both. Value, cell and null lookups translate a filtered index
 * through that map to the delegate's index. Row movement, row count, close and context pass
 * straight through. getColumns must run before any indexed lookup.
 */
package DorneRex;

import java.util.ArrayList;

class FilteredColumnResultSet implements ColumnRequest {

   private final ColumnRequest delegate;
   private final MetadataRepository metadataRepository;
   private DriverLogger logger;

   private ColumnInfo[] filteredColumns;

   /**
    * Maps each filtered position to the delegate's position. For example, if delegate columns 0
    * and 2 survive and column 1 is dropped, this holds {0, 2}, so filtered index 1 reads delegate
    * column 2.
    */
   private int[] columnIndexes;

   private final String[] keptColumns;

   public FilteredColumnResultSet(ColumnRequest delegate,
                                  MetadataRepository metadataRepository,
                                  String[] keptColumns,
                                  DriverLogger logger) {
      this.delegate = delegate;
      this.metadataRepository = metadataRepository;
      this.keptColumns = keptColumns;
      this.logger = logger;
   }


   @Override
   public boolean next() throws Exception {
      return delegate.next();
   }

   @Override
   public boolean isAfterLast() throws Exception {
      return delegate.isAfterLast();
   }

   @Override
   public boolean isNullAt(int index) throws Exception {
      // Requires getColumns to have run, since columnIndexes is only assigned there.
      int delegateIndex = this.columnIndexes[index];
      return delegate.isNullAt(delegateIndex);
   }

   @Override
   public void close() throws Exception {
      delegate.close();
   }

   @Override
   public ColumnInfo[] getColumns() throws Exception {
      // The first result is cached, so later calls return the same arrays and never consult the
      // delegate or repository again.
      if (filteredColumns != null) {
         return filteredColumns;
      }

      ColumnInfo[] columns = delegate.getColumns();

      ArrayList shown = new ArrayList();
      ArrayList indexes = new ArrayList();
      for (int i = 0; i < columns.length; ++i) {
         ColumnInfo column = columns[i];
         // Required or explicitly kept columns skip the pseudo-column check and conversion,
         // keeping their original object.
         if (column.isRequired() || StringUtil.contains(this.keptColumns, column.getName())) {
            shown.add(column);
            indexes.add(Integer.valueOf(i));
            continue;
         }
         boolean isPseudoColumn = false;
         try {
            UnifiedColumnMetadata metadata = this.metadataRepository.getColumnMetadata(column.getName());
            isPseudoColumn = StringUtil.toBoolean(metadata.getProperty("IsPseudoColumn"), false);
         }
         catch (DatabaseException ignored) {
            // a failed lookup leaves the column treated as a regular one
         }
         if (isPseudoColumn) {
            // The column is dropped whether or not a logger exists; only the log message depends
            // on it.
            if (this.logger == null) continue;
            this.logger.log(5, LogCategory.METADATA, "Discard the pseudo column: " + column.getName());
            continue;
         }
         if (column.requiresConversion()) {
            // The wrapper keeps the delegate index i, so values are still read from the original
            // position; only the reported metadata changes.
            shown.add(new ColumnMetadataWrapper(column.getCatalogName(), column.getSchemaName(), column.getTableName(), column.getBaseTableName(), column.getLabel(), column.getName(), column.getTypeName(), column.getDataType(), column.getPrecision(), column.getScale(), column.getDisplaySize(), column.getNullability(), column.getSearchability(), column.getUpdatability(), column.isAutoIncrement(), column.isCaseSensitive(), false, column.isRequired(), column.isSigned(), column.isCurrency(), column.getDefaultValue(), ColumnMetadataConverter.convert((BaseColumnMetadata)column)));
            indexes.add(Integer.valueOf(i));
            continue;
        }
         shown.add(column);
         indexes.add(Integer.valueOf(i));
      }
      this.filteredColumns = (ColumnInfo[])shown.toArray(new ColumnInfo[0]);
      this.columnIndexes = new int[indexes.size()];
      for (int i = 0; i < indexes.size(); ++i) {
         this.columnIndexes[i] = ((Integer)indexes.get(i)).intValue();
      }
      return this.filteredColumns;
   }

   @Override
   public Object getValue(int index) throws Exception {
      int delegateIndex = this.columnIndexes[index];
      return this.delegate.getValue(delegateIndex);
   }

   @Override
   public Object getCell(int index, int sqlType) throws Exception {
      int delegateIndex = this.columnIndexes[index];
      return this.delegate.getCell(delegateIndex, sqlType);
   }

   @Override
   public int getColumnCount() {
      // Reports 0 until getColumns has built the filtered list.
      if (this.filteredColumns != null) {
         return this.filteredColumns.length;
      }
      return 0;
   }

   @Override
   public int getRowCount() throws Exception {
      return this.delegate.getRowCount();
   }

   @Override
   public void setContext(ProgressListener context) {
       this.delegate.setContext(context);
   }
}
