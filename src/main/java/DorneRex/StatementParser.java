/*
 * Turns a parsed element into a Statement chosen by its local name and links it to its parent. It
 * first checks the full element name against the keyword set. An ordered chain of name matches
 * then picks the statement type, and the first match wins. The result is stored in the element's
 * userData, and a parent whose statement is an ElementVisitor is told about the element. An
 * element that already has userData yields null, so each element is parsed at most once.
 */
package DorneRex;

import java.util.Enumeration;

/**
 * Creates the statement for a parsed element and links it to the statement
 * of its parent.
 */
public class StatementParser {
    /**
     * Returns the new statement, or null for an element that was already parsed. Throws
     * TagException when the name is not a keyword or matches no known statement.
     */
    public static Statement parseStatement(final QueryNode el) throws TagException {
        Statement st = null;
        final String name = el.getLocalName();

        // userData marks an element as parsed, so a second call creates no duplicate statement.
        if (el.userData != null) {
            return null;
        }

        // The keyword test uses the full name, while each branch below matches only the local
        // name.
        if (KeywordSet.isKeyword(el.getName())) {
            // Order matters: a name accepted by two keyword sets creates the type tested first.
            if (CallTag.KEYWORD.matches(name)) {
                st = new CallTag(el);
            } else if (SetTag.KEYWORD.matches(name)) {
                st = new SetTag(el);
            } else if (PushTag.KEYWORD.matches(name)) {
                st = new PushTag(el);
            } else if (InfoTag.KEYWORD.matches(name)) {
                st = new InfoTag(el);
            } else if (CheckTag.KEYWORD.matches(name)) {
                st = new CheckTag(el);
            } else if (CaseCondition.CASE_NAMES.matches(name)) {
                st = new CaseCondition(el);
            } else if (DefaultTag.KEYWORD.matches(name)) {
                st = new DefaultTag(el);
            } else if (AttributeElement.ELEMENT_DEF.matches(name)) {
                st = new AttributeElement(el);
            } else if (EachTag.KEYWORD.matches(name)) {
                st = new EachTag(el);
            } else if (SelectTag.KEYWORD.matches(name)) {
                st = new SelectTag(el);
            } else if (ScriptTag.KEYWORD.matches(name)) {
                st = new ScriptTag(el);
            } else if (IncludeTag.INCLUDE_TAG_NAMES.matches(name)) {
                st = new IncludeTag(el);
            } else if (EnumTag.KEYWORD.matches(name)) {
                st = new EnumTag(el);
            } else if (MapTag.KEYWORD.matches(name)) {
                st = new MapTag(el);
            } else if (FeedCache.KEYWORD.matches(name)) {
                st = new FeedCache(el);
            } else if (ThrowTag.KEYWORD.matches(name)) {
                st = new ThrowTag(el);
            } else if (CatchTag.KEYWORD.matches(name)) {
                st = new CatchTag(el);
            } else if (TemplateRenderer.KEYWORDS.matches(name)) {
                st = new TemplateRenderer(el);
            } else if (ElseTag.KEYWORD.matches(name)) {
                st = new ElseTag(el);
            } else if (EqualityCheckTag.equalsKeywords.matches(name)) {
                st = new EqualityCheckTag(el);
            } else if (ExistsTag.KEYWORD.matches(name)) {
                st = new ExistsTag(el);
            } else if (MatchTag.KEYWORD.matches(name)) {
                st = new MatchTag(el);
            } else if (ImportTag.KEYWORD.matches(name)) {
                st = new ImportTag(el);
            } else if (BaseTag.KEYWORD.matches(name)) {
                st = new BaseTag(el);
            } else if (TryTag.KEYWORD.matches(name)) {
                st = new TryTag(el);
            } else if (FinallyElement.FINALLY_NAME.matches(name)) {
                st = new FinallyElement(el);
            } else if (UnsetTag.KEYWORD.matches(name)) {
                st = new UnsetTag(el);
            } else if (ContinueTag.KEYWORD.matches(name)) {
                st = new ContinueTag(el);
            } else if (BreakTag.KEYWORD.matches(name)) {
                st = new BreakTag(el);
            } else if (AttributeElement.ELEMENT_DEF.matches(name)) {
                st = new AttributeElement(el);
            } else if (ConditionTag.KEYWORD.matches(name)) {
                // An attribute starting with "op" turns the element into a check statement
                boolean hasOp = false;
                final Enumeration enu = el.attributes.elements();
                while (enu.hasMoreElements()) {
                    final TagAttribute at = (TagAttribute) enu.nextElement();

                    // The test ignores case, so "op", "OP" or "operator" all qualify; the scan
                    // stops at the first match.
                    if (at.getName().toLowerCase().startsWith("op")) {
                        hasOp = true;

                        break;
                    }
                }

                if (hasOp) {
                    final CheckTag cmp = new CheckTag(el);
                    // The element becomes a CheckTag in operator mode instead of a ConditionTag.
                    cmp.setOperatorMode(true);
                    st = cmp;
                } else {
                    st = new ConditionTag(el);
                }
            } else if (LastTag.KEYWORD.matches(name)) {
                st = new LastTag(el);
            } else if (ValidateTag.KEYWORD.matches(name)) {
                st = new ValidateTag(el);
            } else if (NullCheckTag.KEYWORD.matches(name)) {
                st = new NullCheckTag(el);
            } else if (WhileTag.KEYWORD.matches(name)) {
                st = new WhileTag(el);
            } else if (EmptyCheckTag.KEYWORD.matches(name)) {
                st = new EmptyCheckTag(el);
            } else if (TreatAsTag.KEYWORD.matches(name)) {
                st = new TreatAsTag(el);
            } else if (AliasRegistry.getAliases().containsKey(name)) {
                st = new AliasDefinition(el);
            } else {
                throw new TagException("rsb:parse", "Could not recognize the keyword '" + name + "'. Please verify the keyword name.", el);
            }

            // Set before the parent is notified, so the parent's visitor sees the element already
            // linked to its statement.
            el.userData = st;

            // Only a parent already parsed into an ElementVisitor receives the child; otherwise
            // the child is linked only through its own userData.
            if ((el.getParent() != null)
                    && (el.getParent().userData instanceof ElementVisitor)) {
                ((ElementVisitor) el.getParent().userData).visit(el);
            }
        } else {
            // Reports the full element name, because it failed the keyword check itself.
            throw new TagException("rsb:parse", "Could not recognize the keyword '" + el.getName() + "'. Please verify the keyword name.", el);
        }

        return st;
    }
}
