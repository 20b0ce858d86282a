/*
 * Holds the data behind one tree leaf and the conversions around it: addToNode and deserialize map
 * it to and from a template XML element, copy clones it, and the toString, search and tooltip
 * methods render its text for the tree. The style stays SQL until deserialize overwrites it.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.execeptions.ConfigFileException;
import com.fenrovik.exaplus.Utils;
import com.fenrovik.exaplus.gui.content.TreeTextSearchProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A leaf node holding an SQL statement, a comment and a style, written as XML child elements
 * and attributes (the name as both).
 */
public class Template extends AbstractTemplateNode implements TemplateNode,TreeTextSearchProvider{
	public List<TemplateNode> getChildren() {
		return Collections.emptyList();
	}
	public IconProvider getIcon() {		
		return null;
	}

	public String getText() {
		return name;
	}

	public boolean isLeaf() {
		return true;
	}
	

	private String stmt=null;
	private String comment=null;
	private String style="SQL";
	
	/**
	 * The copyTo(Template) overload copies every field into the clone, including the name and the
	 * key stroke from the base class.
	 */
	public TemplateNode copy(){
		Template temp=new Template();	
		copyTo(temp);
		return temp;
	}
	/**
	 * Name, key stroke, statement, comment and style are copied.
	 */
	public void copyTo(Template copied) {
		super.copyTo(copied);
		copied.stmt=this.stmt;		
		copied.comment=this.comment;
		copied.style=this.style;
	}
	public void addToNode(Document doc, Element parent) {
		Element node = doc.createElement("template");
		super.addValues(node);
		
		// Name, statement and comment are written as the name, statement and desc child elements
		// that deserialize reads; a null value is left out.
		TemplateConfiguration.appendText(doc, node, "name", name);
		TemplateConfiguration.appendText(doc, node, "statement", stmt);
		TemplateConfiguration.appendText(doc, node, "desc", comment);
		node.setAttribute("style", style);
		
		
		parent.appendChild(node);
		
	}
	/**
	 * Unlike the base class, this takes the name from the name child element rather than the
	 * attribute. Child element names match case-insensitively, values are trimmed, other elements
	 * and text nodes are skipped, and a repeated element lets its last occurrence win; a missing
	 * element leaves the current value in place.
	 */
	public void deserialize(Element node,
			Collection<ConfigFileException> exceptionCollection) {		
		style=node.getAttribute("style");
		
		
		Node childNode = node.getFirstChild();
		
		while (null!=childNode){
			if (childNode instanceof Element){
	        	if(childNode.getNodeName().equalsIgnoreCase("name")){
	        		name=childNode.getTextContent().trim();	        		
	        	}
	        	if(childNode.getNodeName().equalsIgnoreCase("statement")){
	        		stmt=childNode.getTextContent().trim();	      
	        	}
	        	if(childNode.getNodeName().equalsIgnoreCase("desc")){
	        		comment=childNode.getTextContent().trim();	       	        		
	        	}
			}
			childNode=childNode.getNextSibling();
		}
	}

	public String getStatement(){
		return stmt;
	}
	public String getComment(){
		return comment;
	}
	
	/**
	 * The tree shows the statement with HTML escapes undone, while toString(leadingString), used
	 * by Directory's tree dump, keeps the raw statement.
	 */
	public String toString() {
		return Utils.unescapeHTML(stmt);
	}
	public String toString(String leadingString) {
		return leadingString + stmt;
	}
	
	public String getStyle(){
		return style;
	}
	public String getTextForSearch() {
		// Name, statement and comment are joined without separators and null parts are skipped, so
		// a search match may span two of them.
		String search="";
		if(this.getName()!=null){
			search+=this.getName();
		}
		if(this.stmt!=null){
			search+=this.stmt;
		}
		if(this.comment!=null){
			search+=this.comment;
		}
		
		return search;
	}
	public String getTooltipText() {
		// The statement is shown in bold above a rule; the comment line is added only when the
		// comment is non-null and non-empty.
		String s = "<html><b>"+getStatement()+"</b>"+
		"<hr>";
		if(getComment()!=null && getComment().length() != 0){
			s = s.concat("<br/>"+getComment()+"</html>");  
		}
		return s;				
	}
}
