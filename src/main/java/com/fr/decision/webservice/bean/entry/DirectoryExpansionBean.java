package com.fr.decision.webservice.bean.entry;

public class DirectoryExpansionBean {
}
