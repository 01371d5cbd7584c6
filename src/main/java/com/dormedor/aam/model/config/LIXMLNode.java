/*
 * Holds a parsed XML element as a tree of named nodes and answers slash-separated path queries
 * over it. Each node keeps a text value, a string attribute map and its children grouped by
 * element name. query and selectValue hand the path to select, which consumes one step, filters
 * the matching children and passes the remaining path to each of them through selectFromNodeList
 * and query. A node can also be written to an Android Parcel with its whole subtree and rebuilt
 * from it, but the parent link is lost.
 */
package com.dormedor.aam.model.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dormedor.aam.util.LIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LIXMLNode implements Serializable, Parcelable {

	private static final long serialVersionUID = -3686261382926496636L;
	private String _name;
	private String _value;
	private Map<String, String> _attributes;
	/**
	 * Children are grouped by element name, and each list keeps insertion order. The relative
	 * order of siblings with different names is not recorded.
	 */
	private Map<String, ArrayList<LIXMLNode>> _children;
	/**
	 * Set only by the two-argument constructor. It is never written to a Parcel, so a node rebuilt
	 * by the Parcel constructor has a null parent.
	 */
	private LIXMLNode _parentNode;
	
	
	public LIXMLNode(String name) {
		this(null, name);
	}
	
	public LIXMLNode(LIXMLNode parentNode, String name) {
		
		_name = name;
		_parentNode = parentNode;
		_attributes = new HashMap<String, String>();
		_children = new HashMap<String, ArrayList<LIXMLNode>>();
	
		// Registering with the parent here is what links the tree, so a caller must not also call
		// addChild on the parent, or the node would appear twice.
		if (_parentNode != null) {
			_parentNode.addChild(this);
		}
	}
	
	public String getName() {
		return _name;
	}
	
	public String getValue() {
		return _value;
	}
	
	public void setValue(String value) {
		this._value = value;
	}
	
	public LIXMLNode getParentNode() {
		return this._parentNode;
	}
	
	public Map<String, String> getAttributes() {
		return _attributes;
	}
	
	public String getAttribute(String key) {
		return LIUtils.hasValue(key) ? this._attributes.get(key)
				: null;
	}
	
	public void addChild(LIXMLNode node) {
		
		// A node is silently dropped unless LIUtils.hasValue accepts both the node and its name,
		// because the name is the map key.
		if (LIUtils.hasValue(node) && LIUtils.hasValue(node.getName())) {

			ArrayList<LIXMLNode> nodeList = this._children.get(node.getName());
			
			if (nodeList == null) {
				nodeList = new ArrayList<LIXMLNode>();
				this._children.put(node.getName(), nodeList);
			}
			
			nodeList.add(node);
		}
		
	}
	
	public List<LIXMLNode> getChildrenWithName(String name) {
		// Returns the live list stored in the map, or null when no child has this name.
		return LIUtils.hasValue(name) ? this._children.get(name)
				: null;
	}
	
	public LIXMLNode getChildWithName(String name) {
		List<LIXMLNode> nodeList = getChildrenWithName(name);
		return nodeList != null && !nodeList.isEmpty() ? nodeList.get(0)
				: null;
	}
	
	/**
	 * Keeps children whose attribute passes LIUtils.hasValue. It returns null rather than an empty
	 * list when nothing matches or the arguments are rejected.
	 */
	public List<LIXMLNode> getChildrenWithName(String name, String attributeName) {
		if (LIUtils.hasValue(name) && LIUtils.hasValue(attributeName)) {
			List<LIXMLNode> childrenList = getChildrenWithName(name);
			if (childrenList != null && !childrenList.isEmpty()) {
				List<LIXMLNode> list = null;
				for (LIXMLNode child : childrenList) {
					if (LIUtils.hasValue(child.getAttribute(attributeName))) {
						if (list == null) {
							list = new ArrayList<LIXMLNode>();
						}
						list.add(child);
					} 
				}
				return list;
			} 
		}
		
		return null;
	}
	
	public LIXMLNode getChildWithName(String name, String attributeName) {
		List<LIXMLNode> nodeList = getChildrenWithName(name, attributeName);
		return nodeList != null && !nodeList.isEmpty() ? nodeList.get(0)
				: null;
	}
	
	public List<LIXMLNode> getChildrenWithName(String name, String attributeName, String attributeValue) {
		if (LIUtils.hasValue(name) && LIUtils.hasValue(attributeName)) {
			List<LIXMLNode> childrenList = getChildrenWithName(name);
			if (childrenList != null && !childrenList.isEmpty()) {
				List<LIXMLNode> list = null;
				for (LIXMLNode child : childrenList) {
					if (LIUtils.hasValue(child.getAttribute(attributeName))) {
						// The attribute value is the receiver of equals, so a null attributeValue
						// never matches.
						if (child.getAttribute(attributeName).equals(attributeValue)) {
							if (list == null) {
								list = new ArrayList<LIXMLNode>();
							}
							list.add(child);
						}
					} 
				}
				return list;
			} 
		}
		
		return null;
	}
	
	public LIXMLNode getChildWithName(String name, String attributeName, String attributeValue) {
		List<LIXMLNode> nodeList = getChildrenWithName(name, attributeName, attributeValue);
		return nodeList != null && !nodeList.isEmpty() ? nodeList.get(0)
				: null;
	}
	
	public String selectValue(String query) {
		List<?> qArray = query(query);
		// Yields a result only when the path ends in text, such as an attribute or a node value. A
		// path that ends on a node without text returns null.
		return qArray != null && qArray.size() > 0 && qArray.get(0) instanceof String ? (String)qArray.get(0)
				: null;
	}
	
	/**
	 * Flattens the three result kinds of select into one list. A null result, from a failed step
	 * or a missing attribute, gives an empty list rather than null.
	 */
	public List<?> query(String query) {
		List<Object> outputNodeList = new ArrayList<Object>();
		
		Object nodeSelection = select(query);
		
		if (nodeSelection != null) {
			if (nodeSelection instanceof LIXMLNode) {
				outputNodeList.add(nodeSelection);
			} else if (nodeSelection instanceof String) {
				outputNodeList.add(nodeSelection);
			} else if (nodeSelection instanceof List) {
				outputNodeList.addAll((List) nodeSelection);
			} 
		}
		
		return outputNodeList;
	}
	
	/**
	 * Each matched node runs the rest of the path. When the rest is null, select returns the
	 * node's text if it has any, and the node itself otherwise.
	 */
	private List<?> selectFromNodeList(List<LIXMLNode> nodeList, String query) {
		
		List<Object> outputNodeList = new ArrayList<Object>();
		
		if (nodeList != null) {
			for (LIXMLNode node : nodeList) {
				outputNodeList.addAll(node.query(query));
			}
		}
		
		return outputNodeList;
	}
	
	private Object select(String query) {
		
		Object o = this;
		
		if (query != null) {
			query = query.trim();
		}
		
		// An empty path ends the recursion. It returns this node's text value if LIUtils.hasValue
		// accepts it, and this node otherwise.
		if (!LIUtils.hasValue(query)) {
			if (LIUtils.hasValue(getValue())) {
				o = getValue();
			}
		} else {
			if (query.startsWith("/")) {
				query = query.substring(1);
			}
			
			// Split the rest of the query into current node and next at the first '/'
			// ======================================================================================================
			String nextNodeQuery = null;
			String currentNodeQuery = null;
			String currentNodeName = null;
			// The limit of 2 splits only at the first slash. For "a/b/c", the current step is "a"
			// and "b/c" is left for the matched children.
			String[] nodeQueries = query.split("/", 2);
			
			if (nodeQueries != null && nodeQueries.length == 1) {
				currentNodeQuery = nodeQueries[0];
			} else if (nodeQueries != null && nodeQueries.length > 1) {
				currentNodeQuery = nodeQueries[0];
				nextNodeQuery = nodeQueries[1];
			} else {
				currentNodeQuery = new String(query);
			}
			
			// Refine the currentNodeQuery a bit
			// ======================================================================================================
			nodeQueries = currentNodeQuery.split("[\\[\\]\\/\\\\]", 2);
			
			if (nodeQueries != null && nodeQueries.length > 0) {
				currentNodeName = nodeQueries[0];
			} else {
				currentNodeName = new String(currentNodeQuery);
			}
			
			int brackBeginIdx = -1;
			if ((brackBeginIdx = currentNodeQuery.indexOf("[")) >= 0) {
				// There is an index or attribute follow-up!
				int brackEndIdx = -1;
				if ((brackEndIdx = currentNodeQuery.indexOf("]")) >= 0 
						&& brackEndIdx > brackBeginIdx) {
					
					String brackQuery = currentNodeQuery.substring(brackBeginIdx + 1, brackEndIdx);
					
					if (LIUtils.hasValue(brackQuery)) {
						// A numeric index is 1-based, as in XPath. For "[2]", order is 2, the code
						// reads list index 1, and 0 or a value past the list size gives null.
						if (brackQuery.matches("^\\d+$")) {
							// Numeric index!
							int order = Integer.valueOf(brackQuery);
							
							// Get children from name
							List<LIXMLNode> childrenList = getChildrenWithName(currentNodeName);
							
							if (order > 0 && childrenList != null && order <= childrenList.size()) {
								// Unlike the other branches, when no path remains this returns the
								// child node itself, not its text value.
								o = LIUtils.hasValue(nextNodeQuery) ? childrenList.get(order-1).select(nextNodeQuery)
										: childrenList.get(order-1);
							} else {
								// We were asked for a child that doesn't exist!
								o = null;
							}
						} else if (brackQuery.startsWith("@")) {
							brackQuery = brackQuery.substring(1);
							if (brackQuery.contains("=")) {
								// Attribute + specific value query!
								String[] brackQueryArray = brackQuery.split("=", 2);
								String attKey = brackQueryArray[0];
								// A single or double quote anywhere in the value is removed, so
								// "@type='main'" matches a type attribute equal to main.
								String attValue = brackQueryArray[1].replaceAll("[\"']", "");
								
								List<LIXMLNode> childrenList = getChildrenWithName(currentNodeName, attKey, attValue);
								
								o = selectFromNodeList(childrenList, nextNodeQuery);
							} else {
								// Attribute existence query!
								List<LIXMLNode> childrenList = getChildrenWithName(currentNodeName, brackQuery);
								
								o = selectFromNodeList(childrenList, nextNodeQuery);
							}
						} else {
							// Unknown syntax!
							o = null;
						}		
					} else {
						// We found an empty index!
						o = null;
					}
				} else {
					// We found an open bracket but no closing bracket!
					o = null;
				}
			} else {
				// A bare "@name" step reads this node's own attribute, and any path after it is
				// not followed.
				if (currentNodeName.startsWith("@")) {
					currentNodeName = currentNodeName.substring(1);
					o = getAttribute(currentNodeName);
				} else {
					List<LIXMLNode> childrenList = getChildrenWithName(currentNodeName);
					o = selectFromNodeList(childrenList, nextNodeQuery);
				}
			}

		}
		
		return o;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, final int flags) {
		// The write order is name, value, attribute Bundle, then child Bundle. The Parcel
		// constructor reads the fields back in exactly this order.
		dest.writeString(this.getName());
		dest.writeString(this.getValue());
		Bundle bAttributes = new Bundle();
		for (String key : this.getAttributes().keySet()) {
			bAttributes.putString(key, this.getAttributes().get(key));
		}
		dest.writeBundle(bAttributes);
		Bundle bChildren = new Bundle();
		for (String key : this._children.keySet()) {
			// The child lists are written as parcelable lists, so each child recursively writes
			// its own subtree through this method.
			bChildren.putParcelableArrayList(key, this._children.get(key));
		}
		dest.writeBundle(bChildren);
		
	}
	
	public static final Parcelable.Creator<LIXMLNode> CREATOR = new Parcelable.Creator<LIXMLNode>() {
        public LIXMLNode createFromParcel(Parcel in) {
            return new LIXMLNode(in);
        }

        public LIXMLNode[] newArray(int size) {
            return new LIXMLNode[size];
        }
    };

	public LIXMLNode(Parcel in) {
		this._name = in.readString();
		this._value = in.readString();
		this._attributes = new HashMap<String, String>();
		Bundle bAttributes = in.readBundle();
		for (String key : bAttributes.keySet()) {
			_attributes.put(key, bAttributes.getString(key));
		}
		this._children = new HashMap<String, ArrayList<LIXMLNode>>();
		// The class loader is needed so that the nested child lists can be rebuilt through
		// CREATOR. The attribute Bundle holds only strings and is read without one.
		Bundle bChildren = in.readBundle(LIXMLNode.class.getClassLoader());
		for (String key : bChildren.keySet()) {
			ArrayList<Parcelable> parcelableList = bChildren.getParcelableArrayList(key);
			ArrayList<LIXMLNode> xmlNodeList = new ArrayList<LIXMLNode>();
			for (Parcelable p : parcelableList) {
				xmlNodeList.add((LIXMLNode)p);
			}
			this._children.put(key, xmlNodeList);
		}
	}
}
