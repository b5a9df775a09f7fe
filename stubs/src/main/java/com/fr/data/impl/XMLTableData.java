// Replacement for the framework's XML data set: each child element of the root is a row.
package com.fr.data.impl;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XMLTableData extends FileTableData {

    /**
     * A row's columns are its attributes and the text of its child elements, named by attribute
     * or tag; the first row read is the names of all columns met.
     */
    @Override
    protected List<List> read(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setExpandEntityReferences(false);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        List<Map<String, String>> records = new ArrayList<Map<String, String>>();
        List<String> names = new ArrayList<String>();
        NodeList rows = root.getChildNodes();
        for (int i = 0; i < rows.getLength(); i++) {
            if (rows.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element row = (Element) rows.item(i);
            Map<String, String> record = new LinkedHashMap<String, String>();
            NamedNodeMap attributes = row.getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                record.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue());
            }
            NodeList cells = row.getChildNodes();
            for (int c = 0; c < cells.getLength(); c++) {
                if (cells.item(c).getNodeType() == Node.ELEMENT_NODE) {
                    record.put(cells.item(c).getNodeName(), cells.item(c).getTextContent().trim());
                }
            }
            for (String name : record.keySet()) {
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
            records.add(record);
        }
        List<List> result = new ArrayList<List>();
        result.add(new ArrayList<Object>(names));
        for (Map<String, String> record : records) {
            List<Object> values = new ArrayList<Object>();
            for (String name : names) {
                values.add(record.get(name));
            }
            result.add(values);
        }
        return result;
    }

    @Override
    public boolean needColumnName() {
        return true;
    }
}
