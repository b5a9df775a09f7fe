package com.fr.decision.webservice.bean.entry;

/**
 * A directory entry.
 */
public class DirectoryBean extends EntryBean {
}
