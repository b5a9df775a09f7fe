package com.fr.decision.webservice.bean.user;

public class UserSearchBean {
}
