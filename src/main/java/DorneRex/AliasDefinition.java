package DorneRex;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Tag node that defines an alias: its keywords are evaluated and passed to the aliased tag.
 */
public class AliasDefinition implements Statement {
  /** Keyword set used to read the alias name **/
  static final KeywordSet ALIAS_TYPE = new KeywordSet( "alias", null, null, null);
  /** The alias name**/
  private String aliasName = null;
  /** The tag defining this **/
  private QueryNode definition;
  /** A user-defined name-value pair map **/
  protected java.util.HashMap<String,ValueExpression> keywords = new java.util.HashMap<String,ValueExpression>();
  /** Name of the tag the alias stands for, looked up in the registry **/
  protected String label = "";
  /**
   * Defines an alias when running the preprocessor.
   * @param definition The BatchTag that defines this alias.
   */
  public AliasDefinition( QueryNode definition) throws TagException {
    this.definition = definition;
    aliasName = ALIAS_TYPE.nameOf( definition);
    // label is the registry's tag name for the defining element and is what evaluate invokes.
    label = (String) AliasRegistry.getAliases().get( this.definition.getLocalName());
    try {
        Enumeration<TagAttribute> filterElements = definition.attributes.elements();
        while( filterElements.hasMoreElements()) {
          TagAttribute attribute = filterElements.nextElement();
          String attrName = attribute.getName();
          String attrValue = attribute.getValue();
          keywords.put( attrName, new ValueExpression( attrValue, this.definition));
        }
    } catch( DatabaseException err) {
        throw new TagException( aliasName, "Unable to parse keyword: " + err.getMessage(), this.definition);
    }
  } //end constructor
  @Override
  public void process( RenderContext context) throws DatabaseException {
    // pop runs even on error; errors are reported to reportError and then rethrown.
    context.setFlags( definition.flags);
    context.push( this);
    try {
        evaluate( this, context);
    } catch( DatabaseException err) {
        context.reportError( this, err);
        throw err;
    }//end try/catch
    finally {
      context.pop( this);
    }//end finally
  } //end process
  /**
   * Evaluates the alias keywords and invokes the aliased tag with them.
   * @param alias
   * @param context
   */
  static public void evaluate( AliasDefinition alias, RenderContext context) throws DatabaseException {
      ValueMap baseKeys = context.getValues();
      ValueMap keyMap = context.newValues();
      Enumeration<String> keySet = StringUtil.mapKeys( alias.keywords);
      while( keySet.hasMoreElements()) {
        String keyName = keySet.nextElement();
        ValueExpression expressionItem = alias.keywords.get( keyName);
        Object result = expressionItem.evaluate( context);
        keyMap.put( keyName, result);
      }// end loop through keywords
      // Added after the alias keywords, so values already in the context override keywords of the
      // same name.
      keyMap.putAll( baseKeys);
      context.invoke( alias.label, keyMap, null, null, null);
  } //end evaluate
} //end class AliasDefinition
