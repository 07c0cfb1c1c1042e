/*
 * Parses template text into a list of literal strings and Formatter objects, then renders that
 * list on demand. parse runs a character state machine: plain text collects in a shared buffer,
 * '[' opens a formatter whose item, name and evaluator parameters are stored as nested
 * StringTemplate objects, and ']' closes it and returns to literal text. finish checks the final
 * state and flushes the buffer. It runs from the constructor, or on the first evaluate when
 * lazyEval is set, and parse can add text only before that. evaluate joins the literal parts with
 * each formatter's output for a RenderContext.
 */
package DorneRex;

import java.util.Vector;

/**
 * Parses a string template.
 */

public class StringTemplate  {

  /**
   * Every chunk passed to parse is appended here, so toString and the error messages show all the
   * text seen so far.
   */
  private String originalText = "";

  /**
   * The formatter being built between '[' and ']'; a fresh one replaces it once it is stored in
   * parts.
   */
  private Formatter currentFormatter = null;
  /**
   * Evaluator name for the pending parameter list; it is FUNC when a '(' directly follows the
   * formatter name.
   */
  private String functionName = "";
  /**
   * Parameter templates gathered for the pending evaluator; a new Vector starts after each
   * evaluator is built.
   */
  private Vector parameters = new Vector();

  private boolean hasFormatters = false;
  /**
   * Strings and Formatter objects in source order; evaluate reads this only when hasFormatters is
   * set.
   */
  private Vector parts = new Vector();
  /**
   * Result that evaluate returns for templates without any '['; filled in by finish.
   */
  private String literalText = "";
  /**
   * Depth of '[' nested inside a formatter name; '|', '(', ']' and '.' end the name only at depth
   * 0.
   */
  private int bracketDepth = 0;
  private QueryNode context;

  /*
   state to return to after an escape sequence
   */
  private int savedState = LITERAL;

  // current parser state
  private int state = LITERAL;

  /**
   * Collects the text of the current token. It becomes null after finish, which is how evaluate
   * tells that finishing is done; parse must not run after that.
   */
  private StringBuffer buffer = null;
  /**
   * Depth of '(' inside a parameter list, so the commas, quotes and parentheses of a nested call
   * stay part of one parameter.
   */
  private int parenDepth = 0;
  
  public StringTemplate(String source, QueryNode context) throws TagException {
    this(source, context, false);
  }

  /**
   * With lazyEval the template stays open for more parse calls until evaluate finishes it;
   * otherwise malformed text throws here.
   */
  public StringTemplate(String source, QueryNode context, boolean lazyEval) throws TagException {
    this.context = context;
    this.literalText = "";
    this.buffer = new StringBuffer(source.length()+32);
    parse(source);
    if ( !lazyEval ) {
     finish();
   }
  }

  /**
   * State carries over between calls, so a formatter may span several chunks. Characters that no
   * case consumes with continue reach the end of the loop and are appended to the buffer.
   */
  public void parse(String text) throws TagException {
   
    originalText += text;
    if ( text.length() == 0 ) {
      return;
    }
    
    for (int i = 0; i < text.length(); i++) {
      switch (text.charAt(i)) {
        case '(':
          // Example: in [fmt(a)] the '(' right after the name makes fmt the formatter name, with
          // kind 1 and evaluator name FUNC.
          if ( (state == SUBFORMATTER || state == SUBFORMATTER_NAME )
                     && bracketDepth == 0 ) {
            if ( buffer.length() == 0 ) {
              throw new TagException("rsb:format", "Invalid formatter, class and function name must be specified.",context);
            }
            String funcName = buffer.toString().trim();
            // formatter calls a function
            currentFormatter.kind = 1;
            currentFormatter.name = new StringTemplate(funcName, this.context, false);
            buffer.setLength(0);
            functionName = "FUNC";
            state = PARAMETER_LIST;
            continue;
          }
          else if ( state == PARAMETER_LIST ) {
            parenDepth++;
            buffer.append('(');
            continue;
          }
          else if ( state == MAYBE_PARAMETER_LIST ) {
            // In [x | pad(3)] the text pad before '(' becomes the evaluator name and 3 its
            // parameter.
            functionName = buffer.toString().trim();
            buffer.setLength(0);
            state = PARAMETER_LIST;
            continue;
          } 
          break;

        case ')':
        	if (state == PARAMETER_LIST) {
        		// Only a ')' at depth 0 closes the list, and a blank last parameter is skipped, so
        		// fmt() yields an evaluator with no parameters.
        		if (parenDepth == 0) {
        			String param = buffer.toString().trim();
        			if (param.trim().length() > 0) {
        				parameters.addElement(new StringTemplate(param, this.context, false));
        			}
        			currentFormatter.parameters.addElement(new Evaluator(functionName, parameters, text, this.context));
        			functionName = "";
        			parameters = new Vector();
    				buffer.setLength(0);
    				state = MAYBE_PARAMETER_LIST;
        		} else {
        			parenDepth--;
        			buffer.append(')');
        		}
        		continue;
        	} else if (state == AFTER_QUOTE) {
        		currentFormatter.parameters.addElement(new Evaluator(functionName, parameters, text, this.context));
        		functionName = "";
        		parameters = new Vector();
        		if (buffer.toString().trim().length() > 0) {
        			throw new TagException("rsb:format", "Parameter to an evaluator if quoted, should not have any other characters following it. Evaluating " + originalText, this.context);
        		} else {
        			// reset the buffer if blank
        			buffer.setLength(0);
        			state = MAYBE_PARAMETER_LIST;
        		}
        		continue;
        	}
        	break;

        case '[':
          // '[' in literal text stores any pending text as a part and starts a formatter; an
          // escaped '[' stays literal.
          if ( state == LITERAL ) {
            hasFormatters = true;
            if ( buffer.length() > 0 ) {
              parts.addElement(buffer.toString());
            }
            currentFormatter = new Formatter();
            buffer.setLength(0);
            state = SUBFORMATTER;
            continue;
          }
          else if ( state == SUBFORMATTER ||
                    state == SUBFORMATTER_NAME ) {
            // A nested '[' is counted so that its matching ']' does not close the formatter.
            bracketDepth++;
            buffer.append('[');
            continue;
          }
          else if ( state == ESC ) {
            if ( savedState ==  LITERAL ) {
              buffer.append('[');
              state = savedState;
              continue;
            }
          }
          else if ( state == MAYBE_PARAMETER_LIST ) {
            throw new TagException("rsb:format", "Malformed formatter, formatter name must be specified. Evaluating " + originalText, this.context);
          } 
          break;

        case ']':
          // Closing after a '|' chain: trailing text without parentheses becomes a parameterless
          // evaluator, e.g. upper in [x | upper].
          if (state == MAYBE_PARAMETER_LIST ) {
            String fName = buffer.toString().trim();
            if (fName.length() > 0) {
              currentFormatter.parameters.addElement(new Evaluator(fName, parameters, text, this.context));
            }
            parts.addElement(currentFormatter);
            // reset values for the next elem.
            currentFormatter = new Formatter();
            parameters = new Vector();
            buffer.setLength(0);
            state = LITERAL;
            continue;
          }
          else if (state == SUBFORMATTER || state == SUBFORMATTER_NAME ) {
            // A bare [name] gets the single Evaluator built from context and text, then parsing
            // returns to literal text.
            if ( bracketDepth == 0 ) {
              if ( buffer.length() == 0 ) {
                throw new TagException("rsb:format", "Invalid formatter, attribute name must be specified.", this.context);
              }
              currentFormatter.name = new StringTemplate(buffer.toString().trim(), this.context, false);
              currentFormatter.parameters.addElement(new Evaluator(this.context, text));
              parts.addElement(currentFormatter);
              currentFormatter = new Formatter();
              buffer.setLength(0);
              state = LITERAL;
            }
            else {
              bracketDepth--;
              buffer.append(']');
            }
            continue;
          }
          else if ( state == ESC && savedState == LITERAL ) {
            buffer.append(']');
            state = savedState;
            continue;
          }
          break;

        case '|':
          if ( state == SUBFORMATTER || state == SUBFORMATTER_NAME ) {
            if ( bracketDepth == 0 ) {
              if ( buffer.length() == 0 ) {
                throw new TagException("rsb:format", "Invalid formatter, attribute name must be specified.", this.context);
              }
              String fName = buffer.toString().trim();
              currentFormatter.name = new StringTemplate(fName, this.context, false);
              buffer.setLength(0);
              state = MAYBE_PARAMETER_LIST;
              continue;
            }
          }
          else if (state == MAYBE_PARAMETER_LIST ) {
        	// '|' between evaluators stores any name given without parentheses and stays in this
        	// state for the next one.
        	String param = buffer.toString().trim();
        	if (param.length() > 0) {
        		currentFormatter.parameters.addElement(new Evaluator(param, parameters, text, this.context));
        	}
        	parameters = new Vector();
        	buffer.setLength(0);
        	state = MAYBE_PARAMETER_LIST;
        	continue;
          }
          break;

        case '.':
          // Only the first '.' at depth 0 splits; it moves to SUBFORMATTER_NAME, where later dots
          // stay in the name, so [a.b.c] gives item a and name b.c.
          if ( state == SUBFORMATTER && bracketDepth == 0 ) {
            if ( buffer.length() == 0 ) {
              throw new TagException("rsb:format", "Invalid formatter, the item name is empty.", this.context);
            }
            if ( currentFormatter.item != null ) {
              throw new TagException("rsb:format", "Invalid formatter", this.context);
            }
            currentFormatter.item = new StringTemplate(buffer.toString().trim(), this.context, false);
            buffer.setLength(0);
            state = SUBFORMATTER_NAME;
            continue;
          }
          break;

        case '\\':
          // In literal text a backslash starts an escape. Inside quotes it makes the next quote
          // character literal; any other escaped character keeps its backslash through the code
          // after the switch.
          if ( state == LITERAL ) {
            savedState = state;
            state = ESC;
            continue;
          }
          else if ( state == QUOTE_PARAMETER || state == DOUBLE_QUOTE_PARAMETER ) {
        	savedState = state;
       		state = STR_ESC;
       		continue;
          }
          else if ( state == ESC ) {
            // Two backslashes in literal text yield one.
            state = savedState;
            buffer.append('\\');
            continue;
          }
          break;
          
        case 't':
          // Escaped t, n and r in literal text become tab, newline and carriage return.
          if ( state == ESC ) {
            buffer.append('\t');
            state = savedState;
            continue;
          }
          break;
          
        case 'n':
          if ( state == ESC ) {
            buffer.append('\n');
            state = savedState;
            continue;
          }
          break;
          
        case 'r':
          if ( state == ESC ) {
            buffer.append('\r');
            state = savedState;
            continue;
          }
          break;
          
        case ',':
          // Commas split parameters only at depth 0, so f(a, g(b, c)) yields a and g(b, c). Unlike
          // at ')', an empty parameter before a comma is still added.
          if (state == PARAMETER_LIST) {
        	  if (parenDepth == 0) {
        		parameters.addElement(new StringTemplate(buffer.toString().trim(), this.context, false));
        		buffer.setLength(0);
        		state = PARAMETER_LIST;
        	  } else {
        		buffer.append(',');  
        	  }
        	  continue;
          } else if (state == AFTER_QUOTE) {
        	 if (buffer.toString().trim().length() > 0) {
        		 throw new TagException("rsb:format", "Parameter to an evaluator if quoted, should not have any other characters following it. Evaluating " + originalText, this.context);
        	 } else {
        		 buffer.setLength(0);
        		 state = PARAMETER_LIST;
        	 }
        	 continue;
          }
          break;
          
        case '"':
          // A quote at depth 0 starts a quoted parameter, and any unquoted text already in the
          // buffer is dropped.
          if (state == PARAMETER_LIST) {
        	if (parenDepth == 0) {
        		buffer.setLength(0);
        		state = DOUBLE_QUOTE_PARAMETER;	
        	} else {
        		buffer.append('"');
        	}
        	continue;
          } else if (state == STR_ESC) {
        	  buffer.append('"');
        	  state = savedState;
        	  continue;
          } else if (state == DOUBLE_QUOTE_PARAMETER) {
        	  // Quoted parameters are not trimmed, so a quoted value with spaces around it keeps
        	  // them.
        	  parameters.addElement(new StringTemplate(buffer.toString(), this.context, false));
        	  buffer.setLength(0);
        	  state = AFTER_QUOTE;
        	  continue;
          }
        break;
        
        case '\'':
        	
        	if (state == PARAMETER_LIST) {
        		if (parenDepth == 0) {
        			buffer.setLength(0);
        			state = QUOTE_PARAMETER;	
        		} else {
        			buffer.append('\'');
        		}
        		continue;
        	} else if (state == STR_ESC) {
        		buffer.append('\'');
        		state = savedState;
        		continue;
        	} else if (state == QUOTE_PARAMETER) {
        		 parameters.addElement(new StringTemplate(buffer.toString(), this.context, false));
        		 buffer.setLength(0);
        		 state = AFTER_QUOTE;
        		 continue;
        	}
        	break;
          
        default:
          break;
      }
      // An escape with no special meaning keeps its backslash: an escaped q in literal text stays
      // as a backslash and q.
      if (state == ESC || state == STR_ESC) {
        buffer.append("\\" + text.charAt(i));
        state = savedState;
      }
      else {
        buffer.append(text.charAt(i));
      }
    }
  }
  
  /**
   * Evaluates the string template with current name and expression scope.
   * @param q Current string query scope
   * @return A string value.
   * @throws DatabaseException 
   */
  public String evaluate(RenderContext q) throws DatabaseException {
    String out = "";
    // a lazily parsed template is finished on first evaluation
    if ( buffer != null ) {
      finish();
    }
    // strings with formatters need a runtime scope
    if ( q == null && hasFormatters ) {
      throw new TagException("rsb:format", "Strings with formatters can only be evaluated at runtime.", context);
    }
    // this string has no formatters, we can skip entire process
    if ( !hasFormatters ) {
      // With no formatters the RenderContext is not needed, so null is accepted here.
      return literalText;
    }
    // evaluate each part
    for (int i=0; i < parts.size(); i++) {
      Object part = parts.elementAt(i);
      if ( part instanceof String ) {
        out = out + (String)part;
      }
      else {
        String val = ((Formatter)part).evaluate(q, context);
        // A template that is a single formatter returns that value as it is, null included; among
        // other parts a null value is skipped.
        if ( parts.size() == 1 )
          out = val;
        else if ( val != null ) {
          out = out + val;
        }
      }
    }
    return out;
  }

  private void finish() throws TagException {
    // if string was unterminated, flag as error; a trailing backslash is kept below
    if ( state != LITERAL && state != ESC ) {
      // Ending inside a formatter, a parameter list or a quote throws, e.g. for text with a '['
      // that is never closed by ']'.
      throw new TagException("rsb:format", "Malformed formatter. Evaluating " + originalText, context);
    }
    if ( state == ESC )
      buffer.append('\\');
    // no formatters at all, can treat specially
    if ( !hasFormatters ) {
      this.literalText = buffer.toString();
    }
    // append final part, if it ends with literal text
    if ( buffer.length() > 0 ) {
      // The last literal run also goes into parts, so a[x]b renders as a, then the formatter
      // value, then b.
      parts.addElement(buffer.toString());
    }
    // for garbage collection
    buffer = null;
  }

  /**
   * Checks if this string was identified as containing formatting templates.
   * @return true if the completed string had formatters inside.
   */
  public boolean isFormatted() {
    return hasFormatters;
  }

  /**
   * Returns output of a string template, that is what original string was we parsed.
   * @return A String.
   */
  @Override
  public String toString() {
    return originalText;
  }

  /**
   * Parser states are compared only with ==, so just their distinctness matters, not their values.
   */
  private static final int LITERAL              = 1;
  private static final int ESC                  = 2;
  private static final int SUBFORMATTER         = 8;
  private static final int AFTER_QUOTE          = 4;
  private static final int PARAMETER_LIST       = 5;
  private static final int QUOTE_PARAMETER      = 6;
  private static final int DOUBLE_QUOTE_PARAMETER = 9;
  private static final int SUBFORMATTER_NAME    = 3;
  private static final int MAYBE_PARAMETER_LIST = 7;
  private static final int STR_ESC			  	= 10;
};
