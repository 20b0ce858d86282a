/*
 * Base for template tree nodes that holds the name and the key stroke: copyTo copies both into
 * another node, while addValues writes only the name as a name attribute and deserialize reads
 * that attribute back.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.execeptions.ConfigFileException;

import java.util.Collection;

import javax.swing.KeyStroke;

import org.w3c.dom.Element;

abstract public class AbstractTemplateNode implements TemplateNode{
	String name=null;
	public void setName(String name) { 
		this.name=name;
	}
	public String getName() {
		return name;
	}
	
	KeyStroke keyStroke=null;
	
	
	public void copyTo(AbstractTemplateNode copied) {
		copied.name=this.name;
		copied.keyStroke=this.keyStroke;
	}
	
	public void addValues(Element node){
		node.setAttribute("name", name);
	}
	public void deserialize(Element node,
			Collection<ConfigFileException> exceptionCollection) {
		this.name=node.getAttribute("name");
		
	}
	
}
