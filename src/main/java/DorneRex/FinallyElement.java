package DorneRex;

import java.util.Enumeration;

public class FinallyElement implements Statement {

	static final KeywordSet FINALLY_NAME = new KeywordSet("finally", "rsb:finally", "api:finally", "arc:finally");
	private String elementName = null;

	private QueryNode element;

	public FinallyElement(QueryNode parseElement) throws TagException {

		this.element = parseElement;
		this.elementName = FINALLY_NAME.nameOf(parseElement);

		// The parent statement is parsed first, so its structure is in place before this placement
		// is checked.
		StatementParser.parseStatement(this.element.getParent());

		// validate that a finally is allowed in this location
		if (!TryTag.KEYWORD.matches(parseElement.getParent().getLocalName())
				&& !CallTag.KEYWORD.matches(parseElement.getParent().getLocalName())
				&& !TemplateRenderer.KEYWORDS.matches(parseElement.getParent().getLocalName())
				&& !EachTag.KEYWORD.matches(parseElement.getParent().getLocalName())) {
			throw new TagException(getElementName(),
					getElementName() + " is not allowed as a child of " + parseElement.getParent().getName() + ".",
					parseElement);
		}

	}

	// Visits the child elements; errors are reported to the context and rethrown.
	@Override
	public void process(RenderContext context) throws ServiceException {
		Enumeration children;
		QueryNode current;

		context.setFlags(this.element.flags);
		context.push(this);

		try {
			children = this.element.getChildren().elements();
			while (children.hasMoreElements()) {
				current = (QueryNode) children.nextElement();
				// Children without userData are skipped and not visited.
				if (current.userData != null)
					((Statement) current.userData).process(context);
			}
		} catch (ServiceException e) {
			context.reportError(this, e);
			throw e;
		} finally {
			// pop is always called, even after an error, so push and pop calls stay paired.
			context.pop(this);
		}
	}

	public String getElementName() {
		return elementName;
	}

}
