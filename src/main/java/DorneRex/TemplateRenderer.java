/*
 * Implements the render tag, which runs another template from within a script. At parse time the
 * constructor turns the tag's attributes into value expressions, and visit moves catch and finally
 * children out of the tag. At run time process pushes the tag on the render context and calls
 * doRender. doRender resolves the template, chooses where its output goes (a file for saveas, a
 * buffer for to or an onerror value starting with "clear", otherwise the parent output), builds a
 * child context that shares state and variables and fills its _input item, then runs the template
 * with its path on the call stack. Afterwards it routes any buffered output, hands errors to the
 * catch blocks, runs the finally block and rethrows any error still pending.
 */
package DorneRex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the tag handler for the rsb:render tag.
 */
public class TemplateRenderer implements Statement, ElementVisitor, RenderListener
{
	/**
	 * The four spellings of the tag; nameOf picks the one used, and getName returns it for error
	 * messages.
	 */
	static final KeywordSet KEYWORDS = new KeywordSet("render", "rsb:render", "api:render", "arc:render"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private String name = null;

	private QueryNode context;
	private ValueExpression templateExpr = null;
	private ValueExpression templateDataExpr = null;
	private ValueExpression inputExpr;
	private ValueExpression outputExpr;
	private ValueExpression toExpr;
	private ValueExpression saveAsExpr = null;
	/**
	 * At most one finally block, set by visit; a second one is rejected.
	 */
	FinallyElement finallyBlock = null;
	/**
	 * Catch blocks in the order visit found them; handleError tries them in that order.
	 */
	private Vector catchBlocks = new Vector();
	/**
	 * Set by visit when a child other than catch or finally is found.
	 */
	private String error = null;
	/**
	 * Error pending between the catch handling and the finally block in doRender; it is cleared
	 * before being thrown so that a later render does not throw it again.
	 */
	private DatabaseException renderError = null;
	/**
	 * Its contents are copied into each render's _input item, and it is also passed to
	 * normalizeName.
	 */
	private ScriptItem inputItem = new ScriptItem("rsb:render input item"); //$NON-NLS-1$

	private String onError = null;
	private String basePath = null;
	/**
	 * True by default; when false, the template's own directory becomes the base for loading it.
	 */
	private boolean runLocal = true;

	/**
	 * Renderer an invocation of the rsb:render tag during parse time.
	 * @param context The descriptor for the enclosing tag.
	 * @throws TagException
	 */
	public TemplateRenderer(QueryNode context) throws TagException
	{
		this.context = context;
		name = KEYWORDS.nameOf(this.context);

		basePath = this.context.context.basePath;

		catchBlocks = new Vector();

		// Attribute names are matched without regard to case except runlocal, which is a
		// case-sensitive prefix, so "RunLocal" reaches the final branch and throws. templatedata
		// is tested before the "template" prefix, or it would set templateExpr.
		for (Enumeration enumeration = context.attributes.elements(); enumeration.hasMoreElements();)
		{
			TagAttribute filterAttribute = (TagAttribute)enumeration.nextElement();
			String keyword = filterAttribute.getName();
			String value = filterAttribute.getValue();

			if (keyword.equalsIgnoreCase("templatedata")) //$NON-NLS-1$
			{
				this.templateDataExpr = new ValueExpression(value, this.context);
			}
			else if (keyword.equalsIgnoreCase("in") || keyword.equalsIgnoreCase("input")) //$NON-NLS-1$ //$NON-NLS-2$
				this.inputExpr = new ValueExpression(value, this.context);
			else if (keyword.equalsIgnoreCase("out") || keyword.equalsIgnoreCase("output")) //$NON-NLS-1$ //$NON-NLS-2$
				this.outputExpr = new ValueExpression(value, this.context);
			else if (keyword.equalsIgnoreCase("to")) //$NON-NLS-1$
			{
				this.toExpr = new ValueExpression(value, this.context);
			}
			else if (keyword.equalsIgnoreCase("saveas")) //$NON-NLS-1$
			{
				this.saveAsExpr = new ValueExpression(value, this.context);
			}
			else if (keyword.startsWith("runlocal")) //$NON-NLS-1$
			{
				// Only "true" or "1", in any case, turn runLocal on; any other value turns it off.
				runLocal = value.toLowerCase().equals("true") || value.toLowerCase().equals("1"); //$NON-NLS-1$ //$NON-NLS-2$

			}
			else if (keyword.equalsIgnoreCase("onerror")) //$NON-NLS-1$
				onError = value;
			else if (keyword.toLowerCase().startsWith("template")) //$NON-NLS-1$
				this.templateExpr = new ValueExpression(value, this.context);
			else
			{
				throw new TagException(getName(), "Unknown keyword parameter "+keyword+".", this.context);
			}

		}

		// One of template or templatedata is required; when both are given, resolveTemplate uses
		// templatedata.
		if (this.templateExpr == null && this.templateDataExpr == null)
		{
			throw new TagException(getName(), "The parameter template must be specified.", this.context);
		}
		// A non-null error here comes from visit having seen a child other than catch or
		// finally while the tag was parsed.
		if (this.error != null)
			throw new TagException(getName(), this.error, this.context);
	}

	@Override
	public void process(RenderContext out) throws DatabaseException
	{
		// The tag is popped in finally, so it is never left on the context, and an error is
		// reported before being rethrown.
		out.setFlags(this.context.flags);
			
		out.push(this);
		try
		{
			doRender(this, out);	
		}
		catch (DatabaseException ex)
		{
			out.reportError(this, ex);
			throw ex;				
		}
		finally
		{
			out.pop(this);
		}
	}

	/**
	 * Executes a template and places the output of the child items in
	 * the Template within the current document.
	 */
	public static void doRender(TemplateRenderer descriptor, RenderContext out) throws DatabaseException
	{
		String href;
		RenderContext newContext;
		DatabaseException error = null;
		OutputStream stream = null;
		ResultTemplate tag = null;
		try
		{			
			tag = descriptor.resolveTemplate(out);
			// Checked after the template is resolved and before its path is pushed; more than 200
			// nested renders is treated as a circular reference.
			if (out.state.callStack.size() > 200)
				throw new TagException(descriptor.getName(), "Unable to render template because scripts circular references.", descriptor.context);
								
			// The saveas path is resolved against basePath; a file that cannot be opened becomes a
			// TagException.
			if (descriptor.saveAsExpr != null)
			{
				href = descriptor.saveAsExpr.evaluate(out);
				href = ScriptFiles.resolvePath(out, descriptor.basePath, href);
				try
				{
					stream = new FileOutputStream(href);
				}
				catch(FileNotFoundException ex)
				{
					throw new TagException(descriptor.getName(), "Unable to render template because: " + ex.getMessage()+".", descriptor.context);
				}
				
				newContext = out.newChild(descriptor, null, stream);
			}
			else if (descriptor.toExpr != null || (descriptor.onError != null && StringUtil.startsWithIgnoreCase(descriptor.onError, "clear")))
			{
				stream = new ByteArrayOutputStream();
				newContext = out.newChild(descriptor, null, stream);
			}
			else
				newContext = out.newChild(descriptor, null, out.getOutput());
			// The child shares state and variables with the parent, so variable changes made by
			// the template remain visible afterwards.
			newContext.state = out.state;
			newContext.variables = out.variables;
			
			// Each parameter name that has an item in the parent gets that item in the child under
			// the same name.
			for (int i = 0; i < newContext.state.parameterNames.size(); i++)
			{
				String key = (String)out.state.parameterNames.get(i);
				if (out.items.get(key) != null)
					newContext.items.put(key, out.items.get(key));
			}

			// Link input items to the context
			ScriptItem inputItem = newContext.createItem("_input");
			inputItem.addFrom(descriptor.inputItem);

			if (descriptor.inputExpr != null)
			{
				Vector value = ScriptFiles.splitList(StringUtil.asString(descriptor.inputExpr.evaluate(out)), null);

				for (int i = 0; i < value.size(); i++)
				{
					ScriptItem source = out.getItem((String)value.elementAt(i));
					if (source == null)
						throw new TagException(descriptor.getName(), "Item " + (String)value.elementAt(i) + " used as an input item does not exist.", descriptor.context); //$NON-NLS-1$ //$NON-NLS-2$

					inputItem.addFrom(source);
				}
			}

			// Copy back out items
			if (descriptor.outputExpr != null)
			{
				// Each item named in the out list is placed into the child as the same object, so
				// writes made by the template land in the parent's item.
				Vector value = ScriptFiles.splitList(StringUtil.asString(descriptor.outputExpr.evaluate(out)), null);
	
				for (int i = 0; i < value.size(); i++)
				{
					ScriptItem source = out.findItem((String)value.elementAt(i));
					newContext.items.put(source.name, source);
				}
			}

			// Popped in the finally block below, so the call stack stays balanced on every path.
			out.state.callStack.push(tag.getPath());
			try
			{
				tag.run(newContext);
				// Handled only after a successful run; an empty buffer writes nothing.
				if (stream instanceof ByteArrayOutputStream)
				{
					byte[] bytes = ((ByteArrayOutputStream)stream).toByteArray();
					try
					{
						if (bytes != null && bytes.length > 0)
						{
							if (descriptor.toExpr == null)
							{
								// With no to target, the buffer is here only because of onerror,
								// so it is copied to the parent output.
								out.getOutput().write(bytes);
							}
							else
							{
								ScriptItem destItem = null;

								String to = descriptor.toExpr.evaluate(out);
								// "res.body" sets attribute body on item res; a value with no dot,
								// or a dot at index 0, sets the whole value as an attribute on the
								// default item. The bytes are stored as UTF-8 text.
								int i = to.indexOf('.');
								if (i > 0)
								{
									destItem = out.findItem(to.substring(0, i));	
									to = to.substring(i+1);
								}
								else
									destItem = out.getDefaultItem();
								
								destItem.setValue(to, ByteStrings.bytesToUtf8(bytes));	
							}
						}
					}
				 	catch (Exception ex)
					{
						throw new TagException(descriptor.getName(), ErrorCodeException.messageOf(ex), descriptor.context);
					}
				}
			}
			catch (BreakException ex)
			{
				// A break ends the template without an error.
			}
			catch (DatabaseException ex)
			{
				// An error thrown by a catch block becomes the pending error; if no block handles
				// the original, the original becomes pending.
				boolean handled = false;
				try
				{
					handled = descriptor.handleError(ex, out);
				}
				catch (DatabaseException ex2)
				{
					descriptor.renderError = ex2;
				}

				if (!handled && descriptor.renderError == null)
					descriptor.renderError = ex;
			}
			finally
			{
				// The finally block runs on every path; if it throws while an error is pending,
				// the inner finally throws the pending error in its place.
				out.state.callStack.pop();
				try
				{
					// Execute the finally block
					descriptor.runFinally(out);	
				}
				finally
				{					
					if (descriptor.renderError != null)
					{
						error = descriptor.renderError;
						descriptor.renderError = null;
						throw error;
					}
				}
			}
		}
		finally
		{
			// Only a file or buffer stream opened here is closed, never the parent output; a
			// failed close is ignored.
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ex)
				{
				}
			}
		}

	}

	protected void runFinally(RenderContext out) throws DatabaseException
	{
		if (this.finallyBlock != null) this.finallyBlock.process(out);
	}

	/**
	 * Handles an error if catch blocks exist for the template.
	 * @param ex
	 * @throws DatabaseException 
	 */
	protected boolean handleError(DatabaseException ex, RenderContext out) throws DatabaseException
	{
		// Each catch block is given the error and applied in turn; the first that reports it
		// handled stops the loop and the later ones do not run.
		for (int i=0; i<this.catchBlocks.size(); i++)
		{
			ErrorListener item = (ErrorListener)this.catchBlocks.elementAt(i);
			item.setError(ex);
			item.apply(out);
			if (item.isHandled())
				return true;
		}
		return false;		
	}

	private ResultTemplate resolveTemplate(RenderContext out) throws DatabaseException
	{		
		ResultTemplate tag = null;
		if (templateDataExpr != null)
		{
			// templatedata holds template text that is loaded directly, resolved against basePath.
			String templateData = templateDataExpr.evaluate(out);
			tag = new FileTemplate(null);
			((FileTemplate)tag).load(basePath, null, templateData, null, null);		
		}
		else
		{
			String base = basePath;
			String href = templateExpr.evaluate(out);
			boolean canonical = false;

			if (href.startsWith("template://"))
			{
				canonical = true;
				href = href.substring("template://".length());				
			}
			if (href.startsWith("compiled://"))
				href = href.substring("compiled://".length());				

			href = ScriptFiles.normalizeName(href, this.inputItem);
			if (canonical == false && href != null && (href.endsWith(".xlsx") || href.endsWith(".xltx")))
				canonical = true;

			// The name before path resolution is kept for the missing-file message.
			String path = href;

			if (href.indexOf('~') != -1)
			{
				href = ScriptFiles.resolveHomePath(out, href);
			}
			else if (base != null)
			{
				href = ScriptFiles.resolvePath(out, base, href);
			}

			if (!this.runLocal)
				base = ScriptFiles.getDirectory(href);

			if (canonical)
			{
				// A canonical template is loaded from the context's stream when one opens, with
				// the file's parent as base; otherwise it is opened from base.
				InputStream stream = out == null ? null : out.openStream(href);
				if (stream != null)
				{
					tag = new UnsupportedRichTemplate(href, new File(href).getParent());
					((UnsupportedRichTemplate)tag).load(stream);
				}
				else
				{
					tag = new UnsupportedRichTemplate(href, base); 
					((UnsupportedRichTemplate)tag).open();
				}
			}
			else
			{
				// The compiled form is tried first only when feature flag 1 is enabled, then the
				// script template, then the compiled form, and finally a parsed file, which throws
				// if it does not exist.
				if (FeatureFlags.isEnabled(1))
					tag = ScriptFiles.loadCompiled(out, href, base);
				if (tag == null)
					tag = ScriptFiles.loadTemplate(out, href, base, href);
				if (tag == null)
					tag = ScriptFiles.loadCompiled(out, href, base);
	
				if (tag == null)
				{
					FileTemplate fileTag = new FileTemplate(href, base);
					if (fileTag.exists() == false)
						throw new DatabaseException("rsb:parse", "The file '"+path+"' does not exist.");
					fileTag.parse();
					tag = fileTag;
				}
			}
		}
		return tag;		
	}

	@Override
	public void visit(QueryNode descriptor) throws TagException
	{
		// Catch and finally children are removed from the tag's children and are run only through
		// handleError and runFinally.
		if (descriptor.userData instanceof ErrorListener)
		{
			// Move the catch block out of the tag's children
			this.context.removeChild(descriptor);
			this.catchBlocks.addElement(descriptor.userData);
		}
		else if (descriptor.userData instanceof FinallyElement)
		{
			if (this.finallyBlock != null)
			{
				throw new TagException(KeywordSet.keyword(getName(), "script"), KeywordSet.keyword(getName(), "finally") + " can not be repeated within a " + KeywordSet.keyword(getName(), "script") + " section.", this.context);
			}

			this.finallyBlock = (FinallyElement)descriptor.userData;
			this.context.removeChild(descriptor);
		}
		else
			this.error = "Only " + KeywordSet.keyword(this.getName(), "catch") + " or " + KeywordSet.keyword(this.getName(), "finally") + " may be used within " + this.getName() + ".";
	}
	
	/**
	 * Does nothing when an input item is reported.
	 */
	@Override
	public void onInputItem(RenderContext out, ScriptItem item) throws DatabaseException
	{
		
	}

	public String getName()
	{
		return this.name;
	}

}
