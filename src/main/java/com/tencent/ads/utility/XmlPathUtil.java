/*
 * Resolves simple slash-separated paths against a DOM tree. Each step names a child element,
 * matched case-insensitively, with an optional one-based [n] index among same-named siblings or
 * [*] for all of them. Single-node lookups follow one child per step and return null on the first
 * miss. List lookups advance a whole set of current nodes per step. Text results are the value of
 * the selected node's first child.
 */
package com.tencent.ads.utility;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPathUtil {

	/**
	 * Cuts the step at its first "[", so "item[2]" becomes "item"; a step without "[" comes back
	 * unchanged.
	 */
	private static String stripPredicate(String path) {
		int i = path.indexOf("[");
		if (i != -1) {
			return path.substring(0, i);
		} else
			return path;
	}

	/**
	 * Get the index predicate from the xml path, returns one based index, or -1
	 * for all siblings
	 */
	private static int parseIndex(String path) {
		int result = 1;
		int i = path.indexOf("[");
		if (i == -1) {
			result = 1;
		} else {
			int j = path.indexOf("]");
			// Takes the text between the first "[" and the first "]"; anything other than "*" or
			// an integer there makes parseInt throw NumberFormatException.
			String indexValue = path.substring(i + 1, j);
			if (indexValue.equals("*")) {
				result = -1;
			} else {
				result = Integer.parseInt(indexValue);
			}

		}
		return result;
	}

	/**
	 * Splitting "/root/item[2]/name" gives "", "root", "item[2]" and "name". Starting at level 1
	 * treats "root" as the document element itself, so matching begins with "item[2]" among its
	 * children.
	 */
	public static String selectText(Document doc, String xPath) {
		Element root = doc.getDocumentElement();

		String[] pathArray = xPath.split("/");

		Node node = selectNodeByPath(root, pathArray, 1);
		return getNodeText(node);
	}

	/**
	 * Here the first segment stands for the given node, so "self/a/b" looks for "a" among its
	 * children, then "b".
	 */
	public static String selectText(Node node, String xPath) {
		Node resultNode = selectNodeByPath(node, xPath.split("/"), 0);
		return getNodeText(resultNode);
	}

	private static ArrayList<Node> selectNodesByPath(ArrayList<Node> nodes,
			String[] pathArray, int level) {
		// Each pass replaces the node list with the matching children of every node in it; if
		// level already equals the last index, the starting list is returned as is.
		for (int i = level; i != pathArray.length - 1; i++) {

			String xPathItem = pathArray[i + 1];
			String key = stripPredicate(xPathItem);
			int index = parseIndex(xPathItem);

			ArrayList<Node> newNodes = new ArrayList<Node>();
			Iterator<Node> it = nodes.iterator();
			while (it.hasNext()) {
				Node node = it.next();
				NodeList nodeList = node.getChildNodes();
				// The count restarts for each parent, so "item[1]" picks the first item under
				// every node in the list.
				int count = 1;
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node itemNode = nodeList.item(j);
					if (itemNode.getNodeName().equalsIgnoreCase(key)) {
						if (index > 0) {
							if (count == index) {
								newNodes.add(itemNode);
								break;
							}
						} else
							newNodes.add(itemNode);
						count++;
					}
				}
			}
			// no match at this level: the result is empty
			if (newNodes.size() <= 0)
				return newNodes;
			nodes = newNodes;
		}
		return nodes;
	}

	private static Node selectNodeByPath(Node node, String[] pathArray,
			int level) {
		for (int i = level;; i++) {
			if (node == null || i == pathArray.length - 1) {
				break;
			}
			String xPathItem = pathArray[i + 1];
			String key = stripPredicate(xPathItem);
			int index = parseIndex(xPathItem);
			NodeList nodeList = node.getChildNodes();

			boolean found = false;
			int count = 1;
			// Only children whose name equals the step count; a [*] step yields -1, which no count
			// reaches, so here it finds nothing and the method returns null.
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node itemNode = nodeList.item(j);
				if (itemNode.getNodeName().equalsIgnoreCase(key)) {
					if (count == index) {
						node = itemNode;
						found = true;
						break;
					}
					count++;
				}
			}

			if (!found)
				return null;
		}

		return node;
	}

	public static ArrayList<Node> selectNodesFromDocument(Document doc,
			String xPath) {
		String[] pathArray = xPath.split("/");
		Element root = doc.getDocumentElement();
		ArrayList<Node> nodes = new ArrayList<Node>();
		nodes.add(root);
		return selectNodesByPath(nodes, pathArray, 1);
	}

	public static ArrayList<String> selectTexts(Node node, String xPath) {
		ArrayList<Node> nodes = selectNodes(node, xPath);
		ArrayList<String> texts = new ArrayList<String>();
		int count = nodes.size();
		for (int i = 0; i < count; i++) {
			Node n = nodes.get(i);
			String text = getNodeText(n);
			texts.add(text);
		}
		return texts;
	}

	public static ArrayList<Node> selectNodes(Node root, String xPath) {
		String[] pathArray = xPath.split("/");
		ArrayList<Node> nodes = new ArrayList<Node>();
		nodes.add(root);
		return selectNodesByPath(nodes, pathArray, 0);
	}

	/**
	 * For an element holding plain text this is that text; null comes back when the node is null
	 * or has no children, and also when the first child is an element.
	 */
	private static String getNodeText(Node node) {

		return node != null
				&& node.getFirstChild() != null ? node.getFirstChild()
				.getNodeValue() : null;
	}
}
