/*
 * A select item whose expression is a literal catalog function. That literal also supplies the
 * item's value.
 */
package DorneRex;

public final class CatalogNode extends SelectItem implements SqlElement {

	private final LiteralExpression source;

	public CatalogNode(LiteralExpression catalogFunction) {
		super(null, null, false);
		source = catalogFunction;
	}

	public CatalogNode(String name, LiteralExpression catalogFunction) {
		// Here the alias flag is true exactly when a name is given.
		super(name, name, name != null);
		source = catalogFunction;
	}

	public CatalogNode(String name, LiteralExpression catalogFunction, boolean hasAlias) {
		super(name, name, hasAlias);
		source = catalogFunction;
	}

	@Override
	public Expression getExpression() {
		return source;
	}

	@Override
	public Object clone() {
		CatalogNode node = new CatalogNode(getName(), source, hasAlias());
		node.copyFrom(this);
		return node;
	}

	@Override
	public boolean matchesName(String name) {
		return false;
	}

	@Override
	public boolean hasValue() {
		return source != null;
	}

	@Override
	public LiteralValue getValue() {
		// Without a source, the value is the literal null value rather than a Java null.
		return (source != null) ? source.getValue() : LiteralValue.nullValue();
	}
}
