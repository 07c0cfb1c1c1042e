package DorneRex;

import java.util.Enumeration;

public class FinallyElement implements ElementNode {

	static final KeywordSet FINALLY_NAME = new KeywordSet("finally", "rsb:finally", "api:finally", "arc:finally");
	private String elementName = null;

	private TagDescriptor element;

	public FinallyElement(TagDescriptor parseElement) throws TagException {

		this.element = parseElement;
		this.elementName = FINALLY_NAME.resolveName(parseElement);

		// The parent statement is parsed first, so its structure is in place before this placement
		// is checked.
		StatementParser.parseStatement(this.element.getParent());

		// validate that a finally is allowed in this location
		if (!TryElement.NAME.contains(parseElement.getParent().getLocalName())
				&& !CallElement.NAME.contains(parseElement.getParent().getLocalName())
				&& !TemplateRenderer.RENDER_TYPE.contains(parseElement.getParent().getLocalName())
				&& !EachElement.NAME.contains(parseElement.getParent().getLocalName())) {
			throw new TagException(getElementName(),
					getElementName() + " is not allowed as a child of " + parseElement.getParent().getName() + ".",
					parseElement);
		}

	}

	// Visits the child elements; errors are reported to the visitor and rethrown.
	@Override
	public void accept(ElementVisitor visitor) throws ServiceException {
		Enumeration children;
		TagDescriptor current;

		visitor.setFlags(this.element.flags);
		visitor.enter(this);

		try {
			children = this.element.getChildren().elements();
			while (children.hasMoreElements()) {
				current = (TagDescriptor) children.nextElement();
				// Children without userData are skipped and not visited.
				if (current.userData != null)
					((ElementNode) current.userData).accept(visitor);
			}
		} catch (ServiceException e) {
			visitor.onError(this, e);
			throw e;
		} finally {
			// exit is always called, even after an error, so enter and exit calls stay paired.
			visitor.exit(this);
		}
	}

	public String getElementName() {
		return elementName;
	}

}
