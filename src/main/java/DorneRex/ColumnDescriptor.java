/*
 * Holds the metadata and current value of one column, with a display label that marks key columns
 * and a value that falls back to a default.
 */
package DorneRex;

class ColumnDescriptor {
   private String name;
   private String label;
   private boolean key = false;
   private String description;
   private Class<?> type = String.class;
   private String format;
   private Object defaultValue;
   private Object value;

   public String getName() {
      return this.name;
   }

   /**
    * Uses the label, or the name when the label is null or empty, and appends an asterisk for key
    * columns. For example, name "id" with no label and key set gives "id*".
    */
   public String getDisplayLabel() {
      if (StringUtil.isNullOrEmpty(this.label)) {
         return this.key ? this.name + "*" : this.name;
      } else {
         return this.key ? this.label + "*" : this.label;
      }
   }

   public String getDescription() {
      return this.description;
   }

   public Class<?> getType() {
      return this.type;
   }

   public String getFormat() {
      return this.format;
   }

   /**
    * The first read with no value set copies the default into value, so the default is returned
    * from then on. A later setValue(null) lets the next read restore the default again.
    */
   public Object getValue() {
      if (this.value == null && this.defaultValue != null) {
         this.value = this.defaultValue;
      }

      return this.value;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   public boolean isKey() {
      return this.key;
   }

   public ColumnDescriptor(String name, String label, String description, Class<?> type, String format, Object defaultValue, boolean key) {
      this.name = name;
      this.label = label;
      this.description = description;
      this.type = type;
      this.format = format;
      this.defaultValue = defaultValue;
      this.key = key;
   }
}
