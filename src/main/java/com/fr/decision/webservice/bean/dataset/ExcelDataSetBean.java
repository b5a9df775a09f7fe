/*
 * Adds nothing to FileDataSetBean; only the type differs.
 */
package com.fr.decision.webservice.bean.dataset;

public class ExcelDataSetBean extends FileDataSetBean {
}
