/*
 * Folder node of the template tree: it keeps an ordered list of child nodes, which may be
 * templates or further folders, and shows a folder icon. Adding a folder re-sorts the children by
 * their text, copy duplicates the whole subtree, and contains searches the subtree recursively by
 * identity.
 */
package com.fenrovik.exaplus.gui.content.templates;

import com.fenrovik.configurationserver.IconProvider;
import com.fenrovik.configurationserver.IconProviderUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Directory extends Template {

	public static IconProvider directoryIcon= IconProviderUtils.getIconshockIconProvider("folder");
	
	@Override
	public List<TemplateNode> getChildren() {
		return children;
	}

	@Override
	public IconProvider getIcon() {
		return directoryIcon;
	}

	public String getText() {
		return name;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}
	
	public void clear(){
		children.clear();
	}

	
	ArrayList<TemplateNode> children= new ArrayList<TemplateNode>();
	
	/**
	 * Copies the inherited fields, then appends a copy of every child, so the new folder shares no
	 * child nodes with this one.
	 */
	public void copyTo(Directory dir){
		super.copyTo(dir);
		for (TemplateNode node : children){
			dir.children.add(node.copy());
		}
	}
	
	public TemplateNode copy(){
		Directory dir=new Directory();
		dir.setName(name);
		copyTo(dir);
		return dir;
	}
	
	@Override
	public String toString() {
		String name = getName();
		if(null!=name){
			return name;
		}
		return toString("");
	}
	/**
	 * Renders this folder and its subtree one node per line, indenting each level by one more tab;
	 * for example, folder A holding a template with statement select 1 gives the line "-- A"
	 * followed by a tab-indented line "select 1".
	 */
	public String toString(String leadingString) {
		String txt=leadingString+"-- "+getName()+"\n";
		for (TemplateNode node: children){
			txt+=node.toString(leadingString+"\t");
			if(!txt.endsWith("\n"))txt+="\n";
		}
		return txt;
	}
	
	/**
	 * Adding a folder sorts all children, templates included, by toString: folders sort by name
	 * and templates by their unescaped statement. Adding a template only appends it at the end.
	 */
	public void add(TemplateNode node){
		children.add(node);
		
		//sort directories
		if(node instanceof Directory){
			Collections.sort(children, new Comparator<TemplateNode>(){
				@Override
				public int compare(TemplateNode o1, TemplateNode o2) {					
					return o1.toString().compareTo(o2.toString());
				}
				});
		}
	}
	public void remove(TemplateNode node){
		children.remove(node);
	}
	public boolean contains(TemplateNode node){
		for(TemplateNode child: children){
			if(child==node)return true;
			if(child instanceof Directory){
				if(((Directory) child).contains(node))return true;
			}
		}
		return false;
	}
	
	/**
	 * Inserts at the given position without sorting.
	 */
	public void add(int i, TemplateNode addnode) {
		children.add(i, addnode);
	}

	public String getTextForSearch() {
		return this.getName();
	}
	
}
