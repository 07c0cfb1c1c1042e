/*
 * Holds a view definition parsed from tokens: an optional LOCAL or DERIVED marker, the VIEW
 * keyword, a table name, an optional parenthesised column list and the AS select. execute has an
 * empty body, so the parsed parts are only exposed through getters and carried over by clone.
 */
package DorneRex;

public class ViewDefinition extends AbstractTableItem {
   private boolean local = false;
   private boolean derived = false;
   private ObjectList<SelectItem> withColumns = null;
   private SelectStatement selectStatement = null;

   public ViewDefinition(TokenStream tokens, ExpressionParser session) throws Exception {
      super(session);
      this.parseViewDefinition(tokens);
   }

   public ViewDefinition(ExpressionParser session) {
      super(session);
   }

   public void setSelectStatement(SelectStatement statement) {
      this.selectStatement = statement;
   }

   public void setLocal(boolean local) {
      this.local = local;
   }

   private void parseViewDefinition(TokenStream tokens) throws Exception {
      // Consumes the leading token without checking it, so the stream must be positioned on it
      // when parsing starts.
      tokens.next();
      Token token = tokens.peek();
      // At most one of LOCAL or DERIVED is accepted; with neither marker, both flags stay false.
      if (token.matches("LOCAL")) {
         tokens.next();
         this.local = true;
      } else if (token.matches("DERIVED")) {
         tokens.next();
         this.derived = true;
      }

      tokens.expect("VIEW");
      this.table = QueryParser.parseTableName(tokens, this.session);
      this.name = this.table.getName();
      // Without a parenthesised list, withColumns stays null and getColumns returns null.
      if (tokens.peek().equals(Token.LEFT_PAREN)) {
         tokens.next();
         this.withColumns = QueryParser.parseColumnList(tokens, this);
         tokens.expect(Token.RIGHT_PAREN.text);
      }

      tokens.expect("AS");
      this.selectStatement = QueryParser.parseSelect(tokens, this.session);
   }

   @Override
   public void execute(ExecutionContext visitor) throws Exception {
   }

   /**
    * Builds the copy with a null session and fills it through copyFrom. The column list and the
    * select statement are assigned by reference, so the copy shares them with the source.
    */
   @Override
   public Object clone() {
      ViewDefinition copy = new ViewDefinition(null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   public ObjectList<SelectItem> getColumns() {
      return this.withColumns;
   }

   public SelectStatement getSelectStatement() {
      return this.selectStatement;
   }

   public boolean isLocal() {
      return this.local;
   }

   public boolean isDerived() {
      return this.derived;
   }

   /**
    * The source must be a ViewDefinition; any other AbstractTableItem fails the cast with a
    * ClassCastException.
    */
   @Override
   protected void copyFrom(AbstractTableItem source) {
      super.copyFrom(source);
      ViewDefinition v = (ViewDefinition)source;
      this.withColumns = v.getColumns();
      this.selectStatement = v.getSelectStatement();
      this.local = v.isLocal();
      this.derived = v.isDerived();
   }
}
