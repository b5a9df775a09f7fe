package com.fr.decision.webservice.bean.authority;

public class PrivilegeBean {
}
