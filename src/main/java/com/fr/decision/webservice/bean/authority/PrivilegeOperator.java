package com.fr.decision.webservice.bean.authority;

public enum PrivilegeOperator {
}
