/*
 * Offers SQL completions for an editor or a console line by merging two sources. One is fixed
 * entries read from three XML resources: a locale-specific file, a SQL keyword file and a client
 * keyword file. The other is live schema, table, view and column names from the session's
 * metadata, used only when an executor with a connection is present. On each request the code
 * provider splits the typed text into identifier parts and, by their count, proposes matching
 * objects from the current schema, the SYS and EXA_STATISTICS schemas or a named schema, ahead of
 * the XML entries.
 */
package com.fenrovik.exaplus.ac;

import com.fenrovik.connectionpool.ExtDBAccess;
import com.fenrovik.exaplus.EXAplusExecutor;
import com.fenrovik.jdbc.ConnectionException;
import com.fenrovik.meta.HierarchyInternalNode;
import com.fenrovik.meta.HierarchyNode;
import com.fenrovik.meta.MetaInformation;
import com.fenrovik.meta.MetaInformationServer;
import com.fenrovik.meta.exasolution.EXASolutionColumn;
import com.fenrovik.meta.exasolution.EXASolutionHierarchyEnum;
import com.fenrovik.meta.exasolution.EXASolutionSchema;
import com.fenrovik.meta.exasolution.EXASolutionTable;
import com.fenrovik.meta.exasolution.EXASolutionView;
import com.fenrovik.meta.exasolution.IdentifierUtils;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncSchema;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncTable;
import com.fenrovik.meta.exasolutionInc.EXASolutionIncView;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.text.JTextComponent;

import org.fife.ui.autocomplete.CompletionProvider;
import org.fife.ui.autocomplete.DefaultCompletionProvider;

/**
 * A completion provider for the EXASolution SQL language
 *
 */
public class EXASolutionSQLCompletionProvider extends EXASolutionCompletionProvider {

	/**
	 * Set once in the constructor from the locale, and read through getXmlResource when the code
	 * provider is built.
	 */
	private String languageDependentXmlResource;
	
	/**
	 * Loaded into the same code provider right after the locale-specific file.
	 */
	private String xmlKeywordsResource = "com/fenrovik/exaplus/ac/EXASolutionSQL_Keywords.xml";
	
	/**
	 * Loaded last, after the SQL keyword file, into the same code provider.
	 */
	private String xmlEXAplusKeywordsResource = "com/fenrovik/exaplus/ac/EXASolutionEXAplus_Keywords.xml";
	
	/** The EXAplusExecutor with which we dig for our meta information. */
	private EXAplusExecutor executor;

	// -----------------------------------------------------------------------------------------
	
	/**
	 * Default constructor.
	 *
	 */
	public EXASolutionSQLCompletionProvider() {
		
		// Uses English and sets no executor, so only the XML completions are offered and no
		// database names.
		this(Locale.ENGLISH);
		
	}
	
	/**
	 * Constructor
	 *
	 * @param locale The locale; selects the language-dependent xml completions file
	 */
	public EXASolutionSQLCompletionProvider(final Locale locale) {

		// Only plain German and German-Germany match; other German locales such as de_AT or de_CH
		// equal neither and fall back to the English file.
		if ((locale.equals(Locale.GERMAN)) || (locale.equals(Locale.GERMANY))) {
			languageDependentXmlResource = "com/fenrovik/exaplus/ac/EXASolutionSQL_de.xml";
		}
		else {
			languageDependentXmlResource = "com/fenrovik/exaplus/ac/EXASolutionSQL_en.xml";
		}


        // The resource field has to be assigned before this line, because building the code
        // provider loads the file named by getXmlResource right away.
        setDefaultCompletionProvider(createCodeCompletionProvider());
        setStringCompletionProvider(createStringCompletionProvider());
        setCommentCompletionProvider(createCommentCompletionProvider());

	}
	
    /**
     * The executor is stored only after this(locale) has built the providers. That works because
     * the code provider reads the executor from this object at completion time, not when the
     * provider is created.
     */
    public EXASolutionSQLCompletionProvider(Locale locale, EXAplusExecutor executor) {
        this(locale);
        this.executor = executor;
    }

    /**
     * English XML entries plus live metadata drawn from the given executor.
     */
    public EXASolutionSQLCompletionProvider(EXAplusExecutor executor) {
        this(Locale.ENGLISH, executor);
    }
	
	// ---------------------------------------------------------------------------------------------

	/**
	 * Adds "shorthand" completions to the code completion provider.  These
	 * are completions like for-loops that insert a code template and allow
	 * the user to easily tab through the template.  Subclasses can override
	 * this method to add any shorthand completions they see fit.
	 *
	 * @param cp The completion provider to add to.
	 */
	protected void addShorthandCompletions(final DefaultCompletionProvider cp) {
		
	}
	
    /**
     * This method can be overriden to provide your own code completion provider.
     *
     */
    protected CompletionProvider createCodeCompletionProvider() {
        
        // Declared inline so its methods can reach the outer executor and default provider through
        // EXASolutionSQLCompletionProvider.this.
        DefaultCompletionProvider cp = new EXADefaultCompletionProvider() {
            
        	@Override protected boolean isValidChar(final char ch) {
                // Counting dots and double quotes as word characters lets qualified or quoted
                // names such as SALES.ORD or "Orders".ID reach the lookup below as one piece of
                // entered text.
                return super.isValidChar(ch) || ch=='.' || ch=='"';
            }
        	
        	/* (non-Javadoc)
        	 * @see org.fife.ui.autocomplete.DefaultCompletionProvider#getAlreadyEnteredText(javax.swing.text.JTextComponent)
        	 */
        	@Override
        	public String getAlreadyEnteredText(final JTextComponent comp) {
        		// Delegates to the base class; the text it returns is already shaped by
        		// isValidChar above.
        		return super.getAlreadyEnteredText(comp);
        	}

        	// Database names are gathered first and the base class's XML and keyword matches are
        	// appended after them, giving one list. Without a connection, the list holds only the
        	// base matches.
        	@Override
        	protected List getCompletionsImpl(final JTextComponent comp) {
        		
        		// For example, typing SALES.OR yields SALES.OR, which the database lookup then
        		// splits into its parts.
        		String encodedText = getAlreadyEnteredText(comp);
        		
        		List retVal = getCompletionFromDatabaseConnection(encodedText);
        		
        		List tempList = super.getCompletionsImpl(comp);
        		retVal.addAll(tempList);
        		
                return retVal;
                
        	}
        	
        	// Same merge as getCompletionsImpl, but for a console. The entered text is cut from
        	// the full line at the cursor offset instead of being read from a text component.
        	@Override
        	public List getCompletionsForConsole(String fullText, int offset) {
        		
        		String encodedText = getAlreadyEnteredTextFromConsole(fullText, offset);
        		
        		List retVal = getCompletionFromDatabaseConnection(encodedText);
        		
        		List tempList = super.getCompletionsForConsole(fullText, offset);
        		retVal.addAll(tempList);

        		return retVal;
        		
        	}
        	
            // Returns a new list of identifier completions. It stays empty when there is no
            // executor, no access object or no metadata server, when a ConnectionException occurs,
            // and when the text splits into zero or more than three parts.
            protected List getCompletionFromDatabaseConnection(final String encodedtext) {
                final LinkedList retVal = new LinkedList();
                
                ExtDBAccess access = null;
                // The executor is optional, so metadata lookups are skipped when the provider was
                // built without one.
                if ( EXASolutionSQLCompletionProvider.this.executor != null ) {
                    access = EXASolutionSQLCompletionProvider.this.executor.getAccess();
                }
                
                if ( access != null ) {
                    try {
                        final MetaInformationServer metaInfoServer = access.getMetaInformationServer();
                        
                        if ( metaInfoServer != null ) {
                            final MetaInformation metaInfo = metaInfoServer.getMetaInformation();
                            // The session's position tells which schema, if any, the user is
                            // working in. It drives the unqualified and two-part cases below.
                            final HierarchyInternalNode currentPosition = metaInfoServer.getSessionInformation().getPosition();

                            EXASolutionIncSchema currentSchema = null;
                            
                            // Rather than cast the position, the schema is looked up in the
                            // metadata tree by its unquoted name. currentSchema stays null when
                            // the position is anything other than a schema.
                            if ( currentPosition instanceof EXASolutionIncSchema ) {
                                currentSchema = (EXASolutionIncSchema) metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, 
                                        IdentifierUtils.unquoteIfQuoted(currentPosition.getName()));
                            }
                            
                            // The number of parts picks the case below: for example, ORD gives one
                            // part, SALES.ORD two and SALES.ORDERS.I three.
                            final String encodedTextSplitted[] = IdentifierUtils.splitIdentifier(encodedtext);
                            
                            // With one part, any table, view or schema whose name starts with it
                            // is proposed unqualified. Example: typing OR in a schema holding
                            // ORDERS proposes ORDERS first, then matching SYS and EXA_STATISTICS
                            // tables, then schemas starting with OR.
                            if ( encodedTextSplitted.length == 1  ) {
                                // Propose tables and views of the current schema, the SYS and EXA_STATISTICS tables and all schemas
                                
                                // If we are in a schema, propose its objects first.
                                final Set alreadyAddedNames = new HashSet();
                                
                                // Tables and views of the current schema go first. Each added name
                                // is remembered so a table of the same name in SYS or
                                // EXA_STATISTICS is not proposed again.
                                if ( currentSchema != null ) {
                                    Iterator iter= currentSchema.getTables().iterator();
                                    while ( iter.hasNext() ) {
                                        final EXASolutionTable table = (EXASolutionTable) iter.next();
                                        if ( addNodeToCompletions(retVal, encodedTextSplitted[0], table) ) {
                                            alreadyAddedNames.add( table.getName() );
                                        }
                                    }

                                    iter = currentSchema.getViews().iterator();
                                    while ( iter.hasNext() ) {
                                        final EXASolutionView view = (EXASolutionView) iter.next();
                                        if ( addNodeToCompletions(retVal, encodedTextSplitted[0], view) ) {
                                            alreadyAddedNames.add( view.getName() );
                                        }
                                    }
                                }
                                
                                // Add the tables of the SYS and EXA_STATISTICS schemas
                                final List sysAndStatistics; 
                                {
                                    // The SYS table list has the EXA_STATISTICS tables appended,
                                    // so both schemas are walked in one loop below.
                                    EXASolutionIncSchema sysSchema = (EXASolutionIncSchema) metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, "SYS");
                                    sysAndStatistics = sysSchema.getTables();
                                    
                                    EXASolutionIncSchema statisticsSchema = (EXASolutionIncSchema) metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, "EXA_STATISTICS");
                                    sysAndStatistics.addAll( statisticsSchema.getTables() );
                                }
                                Iterator iter = sysAndStatistics.iterator();
                                while ( iter.hasNext() ) {
                                    final EXASolutionTable table = (EXASolutionTable) iter.next();
                                    // Names already proposed from the current schema are skipped.
                                    if ( !alreadyAddedNames.contains(table.getName()) ) {
                                        addNodeToCompletions(retVal, encodedTextSplitted[0], table);
                                    }
                                }
                                
                                //  Add other schemas
                                iter = metaInfo.getMainElement().getSubElements(EXASolutionHierarchyEnum.SCHEMA).iterator();
                                // Every schema whose name matches is proposed as well, inserted
                                // without a qualifier.
                                while ( iter.hasNext() ) {
                                    final HierarchyNode schema = (HierarchyNode) iter.next();
                                    addNodeToCompletions(retVal, encodedTextSplitted[0], schema);
                                }
                            }
                            else if ( encodedTextSplitted.length == 2 ) {
                                // Propose tables/views of a schema or columns of a table/view
                                
                                // Stays true while no column of a table/view in the current schema matched.
                                boolean trySchemaNext = true;
                                
                                // With two parts, the first is read as a schema name. Its tables
                                // and views matching the second part are proposed with the schema
                                // name and a dot in front, so SALES.OR can insert SALES.ORDERS.
                                final EXASolutionSchema schema = (EXASolutionSchema) metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, 
                                		IdentifierUtils.unquoteIfQuoted(encodedTextSplitted[0])); 
                                if ( schema != null ) {
                                    Iterator iterTables = schema.getTables().iterator();
                                    while ( iterTables.hasNext() ) {
                                        EXASolutionTable table = (EXASolutionTable) iterTables.next();
                                        addNodeToCompletions(retVal, encodedTextSplitted[1], table, encodedTextSplitted[0] + ".");
                                    }
                                    
                                    Iterator iterViews = schema.getViews().iterator();
                                    while ( iterViews.hasNext() ) {
                                        EXASolutionView view = (EXASolutionView) iterViews.next();
                                        addNodeToCompletions(retVal, encodedTextSplitted[1], view, encodedTextSplitted[0] + ".");
                                    }
                                }
                                
                                // Independently of the schema case, the first part is also read as
                                // a table or view of the current schema, and its columns matching
                                // the second part are proposed. For example, ORDERS.I gives
                                // ORDERS.ID. Any column match clears trySchemaNext.
                                if ( currentSchema != null ) {
                                    EXASolutionIncTable table = (EXASolutionIncTable) currentSchema.getSubElement(EXASolutionHierarchyEnum.TABLE, 
                                    		IdentifierUtils.unquoteIfQuoted(encodedTextSplitted[0]));
                                    // Null when the first part names no table in the current
                                    // schema, in which case only the view lookup below can add
                                    // columns.
                                    if ( table != null ) {
                                        final Iterator iterColumns = table.getColumns().iterator();
                                        while ( iterColumns.hasNext() ) {
                                            final EXASolutionColumn column = (EXASolutionColumn) iterColumns.next();
                                            if ( addNodeToCompletions(retVal, encodedTextSplitted[1], column, encodedTextSplitted[0] + ".") ) {
                                                trySchemaNext = false;
                                            }
                                        }
                                    }
                                    
                                    EXASolutionIncView view = (EXASolutionIncView) currentSchema.getSubElement(EXASolutionHierarchyEnum.VIEW, 
                                    		IdentifierUtils.unquoteIfQuoted(encodedTextSplitted[0]));
                                    // A table and a view are both looked up because the name may
                                    // be either; if both exist, columns of both are added.
                                    if ( view != null ) {
                                        final Iterator iterColumns = view.getColumns().iterator();
                                        while ( iterColumns.hasNext() ) {
                                            final EXASolutionColumn column = (EXASolutionColumn) iterColumns.next();
                                            if ( addNodeToCompletions(retVal, encodedTextSplitted[1], column, encodedTextSplitted[0] + ".") ) {
                                                trySchemaNext = false;
                                            }
                                        }
                                    }
                                }
                                
                                // No matching column in the current schema, so try the SYS and EXA_STATISTICS tables
                                if ( trySchemaNext ) {
                                	// Reached when no current-schema column matched, including
                                	// when there is no current schema. The first part is then read
                                	// as a table name in SYS or EXA_STATISTICS.
                                	EXASolutionIncSchema sysSchema = (EXASolutionIncSchema) metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, "SYS");
                                    EXASolutionIncSchema statisticsSchema = (EXASolutionIncSchema) metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, "EXA_STATISTICS");

                                  	
                                	// SYS is searched first, and EXA_STATISTICS only when SYS has
                                	// no such table, so a name in SYS hides one in EXA_STATISTICS.
                                	EXASolutionTable table = sysSchema.getTable( encodedTextSplitted[0] );
                                	if ( table == null ) 
                                		table = statisticsSchema.getTable( encodedTextSplitted[0] );
                                	if ( table != null ) {
                                        final Iterator iterColumns = table.getColumns().iterator();
                                        while ( iterColumns.hasNext() ) {
                                            final EXASolutionColumn column = (EXASolutionColumn) iterColumns.next();
                                            addNodeToCompletions(retVal, encodedTextSplitted[1], column, encodedTextSplitted[0] + ".");
                                        }                                		
                                	}
                                }
                            }
                            else if ( encodedTextSplitted.length == 3 ) {
                                // table/view in schema with column
                                final EXASolutionIncSchema schema = (EXASolutionIncSchema)metaInfo.getMainElement().getSubElement(EXASolutionHierarchyEnum.SCHEMA, 
                                		IdentifierUtils.unquoteIfQuoted(encodedTextSplitted[0]));
                                // With three parts, the parts are schema, table or view, then
                                // column prefix. Matching columns are inserted with both leading
                                // names and dots, so SALES.ORDERS.I can insert SALES.ORDERS.ID.
                                // Nothing is added when the schema is unknown.
                                if ( schema != null ) {
                                    EXASolutionIncTable table = (EXASolutionIncTable) schema.getSubElement(EXASolutionHierarchyEnum.TABLE, 
                                    		IdentifierUtils.unquoteIfQuoted(encodedTextSplitted[1]));
                                    if ( table != null ) {
                                        final Iterator iterColumns = table.getColumns().iterator();
                                        while ( iterColumns.hasNext() ) {
                                            final EXASolutionColumn column = (EXASolutionColumn) iterColumns.next();
                                            addNodeToCompletions(retVal, encodedTextSplitted[2], column, encodedTextSplitted[0] + "." + encodedTextSplitted[1] + "." );
                                        }
                                    }

                                    EXASolutionIncView view = (EXASolutionIncView) schema.getSubElement(EXASolutionHierarchyEnum.VIEW, 
                                    		IdentifierUtils.unquoteIfQuoted(encodedTextSplitted[1]));
                                    if ( view != null ) {
                                        final Iterator iterColumns = view.getColumns().iterator();
                                        while ( iterColumns.hasNext() ) {
                                            final EXASolutionColumn column = (EXASolutionColumn) iterColumns.next();
                                            addNodeToCompletions(retVal, encodedTextSplitted[2], column, encodedTextSplitted[0] + "." + encodedTextSplitted[1] + "." );
                                        }
                                    }
                                }
                            }
                            
                        }
                    } catch (ConnectionException e) {
                        // Without a connection no meta information can be provided
                    }
                }
                
                // Database names come back in the order found: current schema, then SYS and
                // EXA_STATISTICS, then other schemas, as each case above adds them.
                return retVal;
            }
        	
            // For names inserted without any qualifier in front.
            private boolean addNodeToCompletions(final List completions,
                    final String prefix, final HierarchyNode node) {
                return addNodeToCompletions(completions, prefix, node, "");
            }

            // Proposes one metadata node when its name starts with the typed prefix, after both
            // pass through sqlUpperCase; an empty prefix matches every name. The popup shows the
            // bare name, while the inserted text is additionalPrefix followed by the name as
            // returned by quoteIfNeccessary.
            private boolean addNodeToCompletions(final List completions,
                    final String prefix, final HierarchyNode node, final String additionalPrefix) {
                final String name = node.getName();
                if (IdentifierUtils.sqlUpperCase(name).startsWith(IdentifierUtils.sqlUpperCase(prefix))) {
                    SQLIdentifierShortHandCompletion sc = new SQLIdentifierShortHandCompletion(EXASolutionSQLCompletionProvider.this.getDefaultCompletionProvider(),
                            name, additionalPrefix + IdentifierUtils.quoteIfNeccessary(name));
                    // The executor is non-null here because this runs only inside the database
                    // lookup, which requires an executor. Icons are attached only in a graphical
                    // environment; otherwise the cell renderer shows its blank icon.
                    if ( EXASolutionSQLCompletionProvider.this.executor.getEnvironment().isGraphical() ) {
                        sc.setIcon(node.getIcon().getIcon( new Dimension(16,16) ));
                    }
                    // Every call passes a LinkedList, whose add returns true, so the result is
                    // true exactly when the name matched. Callers use it to record what was
                    // proposed.
                    return completions.add(sc);
                }
                return false;
            }
        	

        };
        
        // XML entries are loaded once, when the provider is created, while database names are
        // looked up again on every request.
        loadCodeCompletionsFromXml(cp);
        // The shorthand hook adds nothing here unless a subclass overrides it.
        addShorthandCompletions(cp);
        return cp;
    }

    /**
     * This method can be overriden to provide your own comment completion provider.
     *
     */
    protected CompletionProvider createCommentCompletionProvider() {
        // Returns a provider with no entries of its own.
        DefaultCompletionProvider dp = new DefaultCompletionProvider();
        return dp;
    }


    /**
     * This method can be overriden to provide your own string completion provider.
     *
     */
    protected CompletionProvider createStringCompletionProvider() {
        // Returns a provider with no entries of its own.
        DefaultCompletionProvider dp = new DefaultCompletionProvider();
        return dp;
    }

    /**
     * This method can be overriden to provide your own resource (in jar) containing the
     * completion items.
     *
     */
    protected String getXmlResource() {
        // Either the German or the English file, as chosen in the constructor.
        return languageDependentXmlResource;
    }

	/**
	 * This method can be overriden to provide your own resource (in jar) containing the
	 * language keywords.
	 *
	 */
	protected String getXmlKeywordsResource() {
		// Path of the SQL keyword file inside the class path.
		return xmlKeywordsResource;
	}
	
	protected String getXmlEXAplusKeywordsResource() {
		// Path of the client keyword file, loaded after the SQL keywords.
		return xmlEXAplusKeywordsResource;
	}        
    
	/**
	 * Loads the XML file containing code completions for this provider.
	 * This method should only be called by the "create*CompletionProvider"
	 * methods.
	 *
	 * @param dp The code completion provider.
	 */
	protected void loadCodeCompletionsFromXml(final DefaultCompletionProvider dp) {
    	// All three files go into the same provider in this order: locale-specific file, SQL
    	// keywords, client keywords. Because the three getters are overridable, a subclass can
    	// swap any file without changing this method.
    	loadXmlFile(dp, getXmlResource());

    	// Also load the keywords
    	loadXmlFile(dp, getXmlKeywordsResource());
    	loadXmlFile(dp, getXmlEXAplusKeywordsResource());
    }
    
}
