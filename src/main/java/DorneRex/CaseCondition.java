/*
 * Represents a case element that must sit inside a select element. It checks its placement and
 * attributes when it is built. It decides whether a string matches its value under exact, glob or
 * regex rules, and it runs its child statements when processed. The constructor parses the parent,
 * then validates the attributes, then compiles a constant regex once. Both matches and process
 * rely on the state the constructor leaves.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaseCondition implements Statement {
	static final KeywordSet CASE_NAMES = new KeywordSet("case", "rsb:case",
			"api:case", "arc:case");
	private String elementName = null;
	private Pattern pattern;
	private ValueExpression valueExpr;
	// 0 = exact, 1 = glob, 2 = regex
	private int matchMode;
	private QueryNode element;

	public CaseCondition(QueryNode element) throws TagException {
		this.element = element;

		this.elementName = CaseCondition.CASE_NAMES.nameOf(element);
		this.matchMode = 0;

		// The parent is parsed before the check below reads the parent's name.
		StatementParser.parseStatement(this.element.getParent());

		// Check that the parent allows this element.
		if (SelectTag.KEYWORD.matches(this.element.getParent().getLocalName()) == false) {
			throw new TagException(this.getElementName(),
					this.getElementName() + " cannot be within "
							+ this.element.getParent().getName() + ".",
					this.element);
		}

		// Only the value and match attributes are accepted. Any other attribute name, or a match
		// value other than the three listed, stops construction with a TagException.
		Enumeration filters = this.element.attributes.elements();
		while (filters.hasMoreElements()) {
			TagAttribute filter = (TagAttribute) filters.nextElement();
			String attribute = filter.getName();
			String value = filter.getValue();

			if (attribute.equals("value")) {
				this.valueExpr = new ValueExpression(value, this.element);
			} else if (attribute.equals("match")) {
				if (value.equals("exact")) {
					this.matchMode = 0;
				} else if (value.equals("glob")) {
					this.matchMode = 1;
				} else if (value.equals("regex")) {
					this.matchMode = 2;
				} else {
					throw new TagException(this.getElementName(),
							"The attribute match can only take the values exact, glob and regex.",
							this.element);
				}
			} else {
				throw new TagException(this.getElementName(),
						"Unknown attribute " + attribute + ".", this.element);
			}
		}

		// value is required, while match defaults to exact through the earlier assignment.
		if (this.valueExpr == null)
			throw new TagException(this.getElementName(),
					"Attribute value must be specified.", this.element);

		this.compilePattern();
	}

	private void compilePattern() throws TagException {
		// For regex mode the pattern is compiled once here with a null context when the expression
		// is constant.
		if ((matchMode == 2)
				&& valueExpr.isConstant()) {
			try {
				pattern = Pattern.compile(this.valueExpr
						.evaluate((RenderContext) null));
			} catch (ServiceException e) {
				throw new TagException(this.getElementName(), e.getMessage(),
						this.element);
			}
		}
	}

	@Override
	public void process(RenderContext context) throws ServiceException {
		context.setFlags(this.element.flags);
		// The push is undone in finally, so the context stack stays balanced even when a child
		// throws. Errors are reported against this element before they are rethrown.
		context.push(this);
		try {
			Enumeration children = this.element.getChildren().elements();
	        while (children.hasMoreElements()) {
	        	QueryNode child = (QueryNode)children.nextElement();
	        	Statement child_element = (Statement)child.userData;
	        	// Children without an attached statement are skipped.
	        	if (child_element != null){
	        		child_element.process(context);
	        	}
	        }		
		} catch (ServiceException e) {
			context.reportError(this, e);
			throw e;
		} finally {
			context.pop(this);
		}
	}

	public boolean matches(String value, RenderContext context)
			throws ServiceException {
		boolean matched = false;

		switch (matchMode) {
		case 0:
			matched = value.equals(this.valueExpr.evaluate(context));
			break;
		case 1:
			matched = GlobUtil.matches(value, this.valueExpr.evaluate(context));
			break;
		case 2:
			// A non-constant value is recompiled on every call and stored in pattern, replacing
			// the previous pattern.
			if ((valueExpr.isConstant() == false) || (pattern == null)) {
				pattern = Pattern.compile(this.valueExpr.evaluate(context));
			}
			Matcher matcher = pattern.matcher(value);
			// find matches anywhere in the value. For example, the pattern b matches abc, so
			// anchors are needed to match the whole string.
			matched = matcher.find();
			break;
		}

		return matched;
	}

	public String getElementName() {
		return this.elementName;
	}
}
